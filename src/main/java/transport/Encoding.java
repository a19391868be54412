/*
 * Wraps an encoding name, with equality and hash based only on that name.
 */
package transport;

public final class Encoding {
    public final String name;

    public Encoding(String str) {
        this.name = str;
    }

    @Override
    public final String toString() {
        return "Encoding{name=\"" + this.name + "\"}";
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Encoding)) {
            return false;
        }
        // name is dereferenced directly here and in hashCode, so it must not be null for these
        // calls.
        return this.name.equals(((Encoding) obj).name);
    }

    @Override
    public final int hashCode() {
        return this.name.hashCode() ^ 1000003;
    }
}
