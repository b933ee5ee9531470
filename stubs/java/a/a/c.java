// Stand-in for the obfuscated analytics event library's entry point (a.a.c), for tests and
// local runs: c.a() gives a new event builder; name a(String), label b(String), payload
// c(String); the builder's a() "sends" the event by adding it to the public list c.events.
package a.a;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class c {

    /** A sent event; payload is null when none was set. */
    public static class Event {
        public final String name;
        public final String label;
        public final String payload;

        Event(String name, String label, String payload) {
            this.name = name;
            this.label = label;
            this.payload = payload;
        }

        @Override
        public String toString() {
            return "Event(" + name + ", " + label + ", " + payload + ")";
        }
    }

    /** Builder for one event. */
    public static class Builder {
        private String name;
        private String label;
        private String payload;

        Builder() {
        }

        public Builder a(String name) {
            this.name = name;
            return this;
        }

        public Builder b(String label) {
            this.label = label;
            return this;
        }

        public Builder c(String payload) {
            this.payload = payload;
            return this;
        }

        /** Sends the event: records it in c.events. */
        public void a() {
            events.add(new Event(name, label, payload));
        }
    }

    /** Every event sent, oldest first; tests may read and clear it. */
    public static final List<Event> events = new CopyOnWriteArrayList<Event>();

    public static Builder a() {
        return new Builder();
    }
}
