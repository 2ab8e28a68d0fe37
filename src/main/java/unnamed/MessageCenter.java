package unnamed;

import java.util.HashMap;

/** The message-center module: its settings bucket, items by key. */
public class MessageCenter {
    public static class Item {
        public String value;

        public Item(String value) {
            this.value = value;
        }
    }

    public static class Bucket {
        public final HashMap<String, Item> items = new HashMap<>();
    }

    public Bucket bucket = new Bucket();
}
