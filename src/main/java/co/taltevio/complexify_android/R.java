package co.taltevio.complexify_android;

public final class R {
}
