/*
 * Checks a ZipModel once at construction. Each call then builds a fresh ZipOperation from that
 * model and the given parameters and runs it, returning either its plain result or its file
 * result.
 */
package app.util;

public class ZipFileOperation {
    public ZipModel zipModel;

    public ZipFileOperation(ZipModel zipModel) throws ZipException {
        // A null model fails here with a ZipException before any operation is built.
        if (zipModel == null) throw new ZipException("ZipModel is null");
        this.zipModel = zipModel;
    }

    public ZipOperationResult execute(ZipParameters zipParameters) throws ZipException {
        // No operation is reused; each call gets its own ZipOperation.
        ZipOperation zop = new ZipOperation(zipModel, zipParameters);
        return zop.run();
    }

    public ZipFileResult executeForResult(ZipParameters zipParameters) throws ZipException {
        ZipOperation zop = new ZipOperation(zipModel, zipParameters);
        return zop.runForResult();
    }
}
