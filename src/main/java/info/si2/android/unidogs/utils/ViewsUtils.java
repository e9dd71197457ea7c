/*
 * Sets HTML-formatted text on TextViews, with text emoticons replaced by inline images. A static
 * table maps each emoticon, compiled as a literal pattern, to a drawable. addSmiles scans a
 * spannable for every pattern and lays image spans over the matches. The setText overloads parse
 * the HTML, run addSmiles and assign the result.
 */
package info.si2.android.unidogs.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import info.si2.android.unidogs.app.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewsUtils {


    /**
     * Keyed by Pattern, which compares by identity, so each entry stays distinct; the iteration
     * order is unspecified, and addSmiles gives the same result in any order.
     */
    private final static Map<Pattern, Integer> emoticons = new HashMap<Pattern, Integer>();

    static {
        addPattern(emoticons, ":)", R.drawable.emo_sonrisa);
        addPattern(emoticons, ":-)", R.drawable.emo_sonrisa);
        addPattern(emoticons, ":))", R.drawable.emo_sonrisa2);
        addPattern(emoticons, ":-))", R.drawable.emo_sonrisa2);
        addPattern(emoticons, ":D", R.drawable.emo_risa);
        addPattern(emoticons, ":-D", R.drawable.emo_risa);
        addPattern(emoticons, ";)", R.drawable.emo_guino);
        addPattern(emoticons, ";-)", R.drawable.emo_guino);
        addPattern(emoticons, ":(", R.drawable.emo_triste);
        addPattern(emoticons, ":-(", R.drawable.emo_triste);
        addPattern(emoticons, ":-/", R.drawable.emo_disgustado);
    }

    private static void addPattern(Map<Pattern, Integer> map, String smile,
                                   int resource) {
        // Pattern.quote makes characters such as ( and ) match literally rather than as regex
        // syntax.
        map.put(Pattern.compile(Pattern.quote(smile)), resource);
    }

    /**
     * Returns true if at least one image span was set. A match replaces any image spans lying
     * wholly inside it, but it is skipped if an existing span reaches past it, so the longer
     * emoticon wins in either order. For ":-))", a ":-)" span over 0-3 is replaced by the 0-4
     * span, and if the 0-4 span came first, the 0-3 match is skipped.
     */
    public static boolean addSmiles(Context context, Spannable spannable) {
        boolean hasChanges = false;
        for (Map.Entry<Pattern, Integer> entry : emoticons.entrySet()) {
            Matcher matcher = entry.getKey().matcher(spannable);
            while (matcher.find()) {
                boolean set = true;
                for (ImageSpan span : spannable.getSpans(matcher.start(),
                        matcher.end(), ImageSpan.class))
                    if (spannable.getSpanStart(span) >= matcher.start()
                            && spannable.getSpanEnd(span) <= matcher.end())
                        spannable.removeSpan(span);
                    else {
                        set = false;
                        break;
                    }
                if (set) {
                    hasChanges = true;
                    Drawable myIcon;
                    myIcon = context.getResources().getDrawable(entry.getValue());
                    // Icons are 20 dp square; at density 2.0 that is 40 by 40 pixels.
                    float DP = context.getResources().getDisplayMetrics().density;
                    myIcon.setBounds(0, 0, Math.round(20 * DP),
                            Math.round(20 * DP));
                    spannable.setSpan(new ImageSpan(myIcon,
                                    ImageSpan.ALIGN_BASELINE), matcher.start(),
                            matcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return hasChanges;
    }

    public static void setText(TextView textView, String texto) {
        if (textView != null && texto != null) {
            texto = texto.replaceAll("(?i)http://", "");
            Spanned temp = Html.fromHtml(texto);
            SpannableString spannable = SpannableString.valueOf(temp);
            addSmiles(textView.getContext(), spannable);
            textView.setText(spannable);
        }
    }

    /**
     * Resolves resId to a string and delegates; nothing happens for a null view.
     */
    public static void setText(View view, int textViewId, int resId) {
        if (view != null) {
            String texto = view.getContext().getString(resId);
            setText(view, textViewId, texto);
        }
    }

    /**
     * Does nothing if the view, the TextView with that id, or the text is null.
     */
    public static void setText(View view, int textViewId, String texto) {
        if (view != null) {
            TextView textView = (TextView) view.findViewById(textViewId);
            if (textView != null && texto != null) {
                Spanned temp = Html.fromHtml(texto);
                SpannableString spannable = SpannableString.valueOf(temp);
                addSmiles(textView.getContext(), spannable);
                textView.setText(spannable);
            }
        }
    }

    /**
     * Visibility changes only when the text is actually set; if the TextView is missing or texto
     * is null, the visibility stays as it was.
     */
    public static void setText(View view, int textViewId, String texto, int visibility) {
        if (view != null) {
            TextView textView = (TextView) view.findViewById(textViewId);
            if (textView != null && texto != null) {
                Spanned temp = Html.fromHtml(texto);
                SpannableString spannable = SpannableString.valueOf(temp);
                addSmiles(textView.getContext(), spannable);
                textView.setText(spannable);
                textView.setVisibility(visibility);
            }
        }
    }


}
