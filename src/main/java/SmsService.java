/**
 * Sends SMS through SmsSendTask, one thread per send. State: 0 idle, 1 sent, 2 failed.
 */
public final class SmsService {
    /** Listener for the outcome of a send. A rejected content calls neither method. */
    public interface Listener {
        void onSendSuccess();

        void onSendFailure();
    }

    boolean useFakeAddress;
    String fakeAddress;
    private Listener listener;
    // Written by the send thread.
    private volatile byte state = 0;
    private volatile long lastSendTime = 0L;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public byte getState() {
        return state;
    }

    public long getLastSendTime() {
        return lastSendTime;
    }

    /**
     * Starts the send on its own new thread and returns it so a caller can join it.
     */
    public Thread send(String address, String content) {
        Thread thread = new Thread(new SmsSendTask(this, address, content));
        thread.start();
        return thread;
    }

    static void setLastSendTime(SmsService service, long time) {
        service.lastSendTime = time;
    }

    static Listener getListener(SmsService service) {
        return service.listener;
    }

    static void setState(SmsService service, byte state) {
        service.state = state;
    }
}
