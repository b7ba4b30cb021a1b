package com.jalrelia.adsdk.core.viewcompat;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class SelectorFactory {
    public static ShapeSelector newShapeSelector() {
        return new ShapeSelector();
    }

    /**
     * Builds a rounded, stroked shape per state; the pressed state has a darker background.
     */
    public static class ShapeSelector {
        private int strokeColor = Color.TRANSPARENT;
        private int strokeWidth;
        private int bgColor = Color.TRANSPARENT;
        private int cornerRadius;

        public ShapeSelector setDefaultStrokeColor(int color) {
            strokeColor = color;
            return this;
        }

        public ShapeSelector setStrokeWidth(int width) {
            strokeWidth = width;
            return this;
        }

        public ShapeSelector setDefaultBgColor(int color) {
            bgColor = color;
            return this;
        }

        public ShapeSelector setCornerRadius(int radius) {
            cornerRadius = radius;
            return this;
        }

        public Drawable create() {
            StateListDrawable selector = new StateListDrawable();
            selector.addState(new int[]{android.R.attr.state_pressed}, shape(darken(bgColor)));
            selector.addState(new int[]{}, shape(bgColor));
            return selector;
        }

        private GradientDrawable shape(int color) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.RECTANGLE);
            d.setColor(color);
            d.setStroke(strokeWidth, strokeColor);
            d.setCornerRadius(cornerRadius);
            return d;
        }

        private static int darken(int c) {
            return Color.argb(Color.alpha(c), Color.red(c) * 4 / 5, Color.green(c) * 4 / 5, Color.blue(c) * 4 / 5);
        }
    }
}
