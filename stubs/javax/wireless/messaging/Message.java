// Stand-in for the phone's JSR-120 SMS API (javax.wireless.messaging), which no registry serves.
package javax.wireless.messaging;

public interface Message {
}
