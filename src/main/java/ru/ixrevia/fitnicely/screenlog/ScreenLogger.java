/*
 * Keeps a rolling on-screen log in a TextView. Text goes into one SpannableStringBuilder, which is
 * split into width-sized chunks measured with the view's paint. Once there are more than maxLines
 * chunks, the oldest are deleted from the front. URLs in each appended line become clickable
 * spans. A copy button, made in the constructor and attached by show() to the TextView's parent
 * ConstraintLayout, copies the shown text to the clipboard through a ThrottleClick. The
 * constructor already calls calculateLineEnds, which casts the layout params to ConstraintLayout
 * params and can read the parent's width, so the view must already sit in such a parent.
 */
package ru.ixrevia.fitnicely.screenlog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayDeque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.ixrevia.fitnicely.R;

public class ScreenLogger {
        public final TextView textView;
        public final ImageButton copyButton;
        public final View belowView;
        public final SpannableStringBuilder builder = new SpannableStringBuilder();
        public final Pattern urlPattern = Pattern.compile("\\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");
        public int maxLines = 50;
        /**
         * Character count of each measured chunk of builder, oldest first; together they add up to
         * lastMarkedPosition.
         */
        public final ArrayDeque<Integer> lineLengths = new ArrayDeque<>(maxLines);
        /**
         * Offset in builder up to which text has been split into chunks; text after it is not yet
         * measured.
         */
        public int lastMarkedPosition = 0;

        public ScreenLogger(TextView textView, View belowView) {
            this.textView = textView;
            // show() constrains the copy button to this id, so the view needs one.
            if (textView.getId() == View.NO_ID) {
                textView.setId(View.generateViewId());
            }
            this.belowView = belowView;
            this.copyButton = new ImageButton(textView.getContext());
            this.copyButton.setOnClickListener(new ThrottleClick(this::onButtonClick));

            // 4dp in pixels, e.g. 12 at density 3.0.
            final int padding = (int)(4 * textView.getResources().getDisplayMetrics().density);
            this.copyButton.setBackgroundResource(R.drawable.ripple_button);
            this.copyButton.setImageResource(R.drawable.ic_content_copy_accent_24dp);
            this.copyButton.setPadding(padding,padding,padding,padding);
            this.copyButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

            textView.setGravity(Gravity.BOTTOM);
            textView.setBackgroundColor(textView.getResources().getColor(R.color.controlsBgColor));
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
            textView.setPadding(padding,padding,padding,padding);
            textView.setAlpha(0.5f);

            builder.append("Screen Log\n");
            builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Measures the header, so it counts as a chunk and is the first text dropped once the
            // log fills.
            calculateLineEnds();
            textView.setText(builder);
            textView.setTextIsSelectable(true);
        }

        /**
         * Splits only the text after lastMarkedPosition into chunks that fit the available width,
         * so earlier chunks keep their lengths.
         */
        public final void calculateLineEnds() {
            var width = textView.getMaxWidth();
            if (width == 0) {
                var layoutParams = (ConstraintLayout.LayoutParams)textView.getLayoutParams();
                var sceenRoot = (View)textView.getParent();
                width = sceenRoot.getWidth() - layoutParams.leftMargin - layoutParams.rightMargin;
            }
            // Width left for text after the view's total left and right padding.
            width = width - textView.getTotalPaddingLeft() - textView.getTotalPaddingRight();
            TextPaint paint = textView.getPaint();
            while (lastMarkedPosition < builder.length()) {
                // Number of characters from lastMarkedPosition that fit in width, e.g. 10 when
                // width is 100 px and each character is 10 px.
                int idx = paint.breakText(builder, lastMarkedPosition, builder.length(), true, width, null);
                lineLengths.addLast(idx);
                lastMarkedPosition += idx;
            }
        }

        /**
         * Adds one line (links in it made clickable) and drops the oldest display lines past
         * maxLines.
         */
        public final void append(CharSequence text) {
            // Matcher offsets are relative to text, so they are shifted by start: with 40
            // characters already stored, a URL at 5..20 is spanned at 45..60.
            int start = builder.length();
            builder.append(text).append('\n');
            Matcher matcher = urlPattern.matcher(text);
            while (matcher.find()) {
                builder.setSpan(new URLSpan(matcher.group()), start + matcher.start(), start + matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            calculateLineEnds();
            // Drops the oldest chunks from the front. Reducing lastMarkedPosition by each removed
            // length keeps it equal to the sum of the remaining lengths: with maxLines 50 and 52
            // chunks, two are removed.
            while (lineLengths.size() > maxLines) {
                int n = lineLengths.removeFirst();
                builder.delete(0, n);
                lastMarkedPosition -= n;
            }
            textView.setText(builder);
        }

        /**
         * Shows the log, with the copy button at its top end corner in the same ConstraintLayout.
         */
        public final void show() {
            textView.setVisibility(View.VISIBLE);
            // The button is added only on the first call; later calls just make the log visible.
            if (copyButton.getParent() == null) {
                var params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                params.topToTop = textView.getId();
                params.endToEnd = textView.getId();
                ((ViewGroup)textView.getParent()).addView(copyButton, params);
            }
        }

        private void onButtonClick(View it) {
            var context = it.getContext();
            var text = textView.getText();
            var clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The whole current text serves as both the clip label and its content.
            var clip = ClipData.newPlainText(text, text);
            clipboard.setPrimaryClip(clip);
        }

    }
