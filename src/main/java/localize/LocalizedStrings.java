package localize;

/**
 * The app's localized texts by key and index; the host installs the provider that looks them up.
 */
public final class LocalizedStrings {
    private static Provider provider;

    private LocalizedStrings() {
    }

    public static void setProvider(Provider value) {
        provider = value;
    }

    /** The text for the key and index, or null before a provider is installed. */
    public static String get(String key, int index) {
        // Read once into a local, so a provider changed in between cannot turn null between the
        // check and the call.
        Provider current = provider;
        return current == null ? null : current.get(key, index);
    }

    public interface Provider {
        String get(String key, int index);
    }
}
