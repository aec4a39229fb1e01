package app.decoration;

/**
 * The section layout of a grid list: which rows take the whole width. Lists that take part
 * implement its SpanCallback.
 */
public class SectionDecoration {

    public interface SpanCallback {
        boolean isFullSpan(int position);
    }
}
