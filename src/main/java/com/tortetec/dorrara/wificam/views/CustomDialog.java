/*
 * Builds a dialog of a title, one single-line text field and end-aligned negative and positive
 * buttons, all created in code by Builder.create. The setters only store text and listeners, so
 * they must run before create. create makes fresh views each time and keeps the text field in the
 * builder, where callers read the entered text through getEditText.
 */
package com.tortetec.dorrara.wificam.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a title, one text field and two buttons, built in code. The positive button does
 * not dismiss the dialog by itself; its listener decides.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Replaced by each create call, so after building twice it refers to the field of the
         * latest dialog only.
         */
        private EditText editText;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The listener gets the dialog and BUTTON_POSITIVE and must call dismiss itself, which
         * lets it keep the dialog open, for example on empty input.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        /**
         * With a null listener the negative button just dismisses; with one, dismissing is left to
         * it.
         */
        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * The text field; null until create has run.
         */
        public EditText getEditText() {
            return editText;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // Has to come before setContentView, since the window's features are fixed once
            // content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // 16 dp in pixels, truncated: density 2.0 gives 32 px, 1.5 gives 24.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad);

            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(18);
            root.addView(titleView);

            editText = new EditText(context);
            editText.setSingleLine(true);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            root.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            LinearLayout buttons = new LinearLayout(context);
            // END puts the buttons at the trailing edge, right in left-to-right layouts, negative
            // before positive.
            buttons.setGravity(Gravity.END);
            Button negative = new Button(context);
            negative.setText(negativeText);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            buttons.addView(negative);
            Button positive = new Button(context);
            positive.setText(positiveText);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens without a positive listener; the dialog then stays open
                    // until the negative button or back closes it.
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            buttons.addView(positive);
            root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.setContentView(root);
            // 85% of the screen width in pixels, e.g. 1080 px gives 918, with the height fitted to
            // the content.
            dialog.getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            return dialog;
        }
    }
}
