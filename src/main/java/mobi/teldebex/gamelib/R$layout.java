package mobi.teldebex.gamelib;

/**
 * Id of a layout resource of the library. It must match the packaged resources; change the two
 * together.
 */
public final class R$layout {
    public static final int list_item_languages = 2131427359;
}
