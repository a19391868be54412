/*
 * Wraps another Glide key with an integer id, so equal wrapped keys with different ids stay
 * distinct in both memory and disk caches.
 */
package app.key;

import com.bumptech.glide.load.Key;

import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public final class IdentifiedKey implements Key {
    public final int keyId;
    public final Key wrappedKey;

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof IdentifiedKey)) {
            return false;
        }
        IdentifiedKey identifiedKey = (IdentifiedKey) obj;
        return this.keyId == identifiedKey.keyId && this.wrappedKey.equals(identifiedKey.wrappedKey);
    }

    @Override
    public final int hashCode() {
        // The hash combines the wrapped key's hash with the id, matching equals, which needs both
        // to agree.
        return Util.hashCode(this.wrappedKey, this.keyId);
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        this.wrappedKey.updateDiskCacheKey(messageDigest);
        // The id goes after the wrapped key's bytes as four big-endian bytes; for example, id 1
        // appends 00 00 00 01.
        messageDigest.update(ByteBuffer.allocate(4).putInt(this.keyId).array());
    }

    public IdentifiedKey(int keyId, Key wrappedKey) {
        this.keyId = keyId;
        this.wrappedKey = wrappedKey;
    }
}
