/*
 * Assigns an autofill id to a ViewStructure by calling its setAutofillId directly.
 */
package app.util;

import android.view.ViewStructure;
import android.view.autofill.AutofillId;

public final class ViewStructureHelper {

    public static void setAutofillId(ViewStructure viewStructure, AutofillId autofillId) {
        viewStructure.setAutofillId(autofillId);
    }
}
