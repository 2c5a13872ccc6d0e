package text;

/**
 * Text whose layout has been measured ahead of drawing; it reads as the text itself.
 */
public final class MeasuredText implements CharSequence {
    public final CharSequence text;

    public MeasuredText(CharSequence text) {
        this.text = text;
    }

    @Override
    public int length() {
        return this.text.length();
    }

    @Override
    public char charAt(int index) {
        return this.text.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return this.text.subSequence(start, end);
    }

    @Override
    public String toString() {
        return this.text.toString();
    }
}
