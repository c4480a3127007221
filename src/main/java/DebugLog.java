/**
 * Debug output goes to the console.
 */
final class DebugLog {
    private DebugLog() {
    }

    static void log(String message) {
        System.out.println(message);
    }
}
