package app.util;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Вспомогательный класс для позиционирования {@link View} по вертикали и горизонтали.
 */
public class ViewOffsetHelper {

    public final View view;

    public int layoutTop;
    public int layoutLeft;
    public int topAndBottomOffset;
    public int leftAndRightOffset;

    public boolean verticalOffsetEnabled = true;
    public boolean horizontalOffsetEnabled = true;

    /**
     * Создаёт вспомогательный объект смещения для указанного представления.
     *
     * @param view Представление, смещением которого нужно управлять.
     */
    public ViewOffsetHelper(View view) {
        this.view = view;
    }

    /**
     * Применяет текущие вертикальное и горизонтальное смещения к представлению.
     */
    public void applyOffsets() {
        ViewCompat.offsetTopAndBottom(view, topAndBottomOffset - (view.getTop() - layoutTop));
        ViewCompat.offsetLeftAndRight(view, leftAndRightOffset - (view.getLeft() - layoutLeft));
    }

    /**
     * Возвращает последнее сохранённое значение позиции сверху.
     *
     * @return Последнее сохранённое значение позиции сверху.
     */
    public int getLayoutTop() {
        return layoutTop;
    }

    /**
     * Возвращает текущее установленное вертикальное смещение.
     *
     * @return Текущее установленное вертикальное смещение.
     */
    public int getTopAndBottomOffset() {
        return topAndBottomOffset;
    }

    /**
     * Сохраняет текущую вертикальную и горизонтальную позицию представления
     * для последующего смещения с помощью {@link #applyOffsets()}.
     */
    public void saveLayout() {
        layoutTop = view.getTop();
        layoutLeft = view.getLeft();
    }

    /**
     * Устанавливает горизонтальное смещение для прилагаемого {@link View} и сразу применяет его.
     *
     * @param offset Значение смещения для указанного представления, в пикселях.
     * @return true, если смещение изменилось; false, если
     * {@code offset} совпадает с текущим значением или горизонтальное смещение отключено.
     */
    public boolean setLeftAndRightOffset(int offset) {
        if (horizontalOffsetEnabled && leftAndRightOffset != offset) {
            leftAndRightOffset = offset;
            applyOffsets();
            return true;
        }
        return false;
    }

    /**
     * Устанавливает вертикальное смещение для прилагаемого {@link View} и сразу применяет его.
     *
     * @param offset Значение смещения для указанного представления, в пикселях.
     * @return true, если смещение изменилось; false, если
     * {@code offset} совпадает с текущим значением или вертикальное смещение отключено.
     */
    public boolean setTopAndBottomOffset(int offset) {
        if (verticalOffsetEnabled && topAndBottomOffset != offset) {
            topAndBottomOffset = offset;
            applyOffsets();
            return true;
        }
        return false;
    }
}
