package typeface;

import android.content.Context;
import android.graphics.Typeface;
import android.provider.FontsContract;

/*
 * Stand-in for androidx.core's typeface loader (an AAR-only library): builds a typeface from the
 * fonts a font provider answered, through the framework.
 */
public class TypefaceCompatLoader {
    public static final TypefaceCompatLoader impl = new TypefaceCompatLoader();

    public Typeface createFromFontInfo(Context context, FontsContract.FontInfo[] fonts, int style) {
        return FontsContract.buildTypeface(context, null, fonts);
    }
}
