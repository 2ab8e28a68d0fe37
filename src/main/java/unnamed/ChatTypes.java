package unnamed;

/** The kinds of chat a message list shows. */
public class ChatTypes {
    public enum ChatType {
        P2P, GROUP, BATCH
    }
}
