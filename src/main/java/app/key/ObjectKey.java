/*
 * A Glide cache key built from any non-null object: equality and hashing go to that object, and
 * the disk digest uses its string form.
 */
package app.key;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;
import java.util.Objects;

public final class ObjectKey implements Key {
    public final Object keyObject;

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ObjectKey)) {
            return false;
        }
        return this.keyObject.equals(((ObjectKey) obj).keyObject);
    }

    @Override
    public final int hashCode() {
        return this.keyObject.hashCode();
    }

    @Override
    public final String toString() {
        return "ObjectKey{object=" + this.keyObject + '}';
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        // The digest sees only toString() encoded in Key.CHARSET, so two objects whose strings
        // match share a disk entry even if equals differs.
        messageDigest.update(this.keyObject.toString().getBytes(Key.CHARSET));
    }

    public ObjectKey(Object obj) {
        Objects.requireNonNull(obj, "Argument must not be null");
        this.keyObject = obj;
    }
}
