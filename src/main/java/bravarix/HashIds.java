/*
 * Converts between JGit ids, hex strings and CommitRef values. Incoming JGit ids are wrapped as
 * HashId. The Nullable variants map ObjectId.zeroId() to null, and the non-null variants reject
 * it. Outgoing conversions accept only HashId instances and throw CacheException for any other
 * CommitRef. Every method throws IllegalArgumentException on a null argument.
 */
package bravarix;

import lombok.SneakyThrows;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;

public class HashIds {
    @SneakyThrows
    public static ObjectId toObjectId(CommitRef sha) {
        if (sha == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (!(sha instanceof HashId)) {
            throw new CacheException("Invalid SHA '" + sha + "'.");
        } else {
            // HashId already is an ObjectId, so the instance itself is returned, not a copy.
            return (HashId) sha;
        }
    }

    public static boolean isValidId(String id) {
        if (id == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Delegates to ObjectId.isId, which accepts only a full-length hexadecimal id string.
            return ObjectId.isId(id);
        }
    }

    public static CommitRef parseId(String id) {
        if (id == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // The string must pass isValidId before ObjectId.fromString parses it.
            Preconditions.checkArgument(isValidId(id));
            // Going through fromObjectId means a parsed zero id is rejected rather than returned.
            CommitRef ref = fromObjectId(ObjectId.fromString(id));
            if (ref == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return ref;
            }
        }
    }

    public static CommitRef fromObjectId(ObjectId objId) {
        if (objId == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // checkNotNull turns the null that fromObjectIdNullable gives for the zero id into a
            // failure here.
            CommitRef ref = Preconditions.checkNotNull(fromObjectIdNullable(objId));
            if (ref == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return ref;
            }
        }
    }

    public static CommitRef fromObjectIdNullable(ObjectId objId) {
        if (objId == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Only the zero id yields null, and any other id gets a fresh HashId wrapper.
            return objId.equals(ObjectId.zeroId()) ? null : new HashId(objId);
        }
    }

    public static AbstractHashId fromAnyObjectId(AnyObjectId objId) {
        if (objId == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            AbstractHashId hashId = Preconditions.checkNotNull(fromAnyObjectIdNullable(objId));
            if (hashId == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return hashId;
            }
        }
    }

    public static AbstractHashId fromAnyObjectIdNullable(AnyObjectId objId) {
        if (objId == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Same rule as fromObjectIdNullable, but it accepts any AnyObjectId and returns the
            // abstract type.
            return objId.equals(ObjectId.zeroId()) ? null : new HashId(objId);
        }
    }

    /**
     * Unlike toObjectId, this method declares the CacheException.
     */
    public static AbstractHashId toAnyObjectId(CommitRef sha) throws CacheException {
        if (sha == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (!(sha instanceof HashId)) {
            throw new CacheException("Invalid SHA '" + sha + "'.");
        } else {
            AbstractHashId hashId = (AbstractHashId) sha;
            if (hashId == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return hashId;
            }
        }
    }
}
