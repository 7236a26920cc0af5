package aid;

/**
 * Reports aids through the client the host hands in; without a client nothing is reported.
 */
public class AidSender {
    public interface Client {
        void report(String aid);
    }

    private static final AidSender INSTANCE = new AidSender();

    public volatile Client client;

    public static AidSender getInstance() {
        return INSTANCE;
    }
}
