// Stand-in for Fabric API's AttachmentTarget (the host is not available here): only what the mod calls.
package net.fabricmc.fabric.api.attachment.v1;

import org.jspecify.annotations.Nullable;

import java.util.Map;

/** Something that carries attachments: entities and levels. */
public interface AttachmentTarget {

    /** The values attached here (the game keeps these in the target itself). */
    Map<AttachmentType<?>, Object> attachmentValues();

    /** Called after a value was set or removed (syncs it where the type says so). */
    default void onAttachmentChanged(AttachmentType<?> type) {
    }

    @SuppressWarnings("unchecked")
    default <A> @Nullable A getAttached(AttachmentType<A> type) {
        return (A) attachmentValues().get(type);
    }

    default <A> A getAttachedOrElse(AttachmentType<A> type, A defaultValue) {
        A v = getAttached(type);
        return v != null ? v : defaultValue;
    }

    @SuppressWarnings("unchecked")
    default <A> @Nullable A setAttached(AttachmentType<A> type, @Nullable A value) {
        A old = value == null ? (A) attachmentValues().remove(type) : (A) attachmentValues().put(type, value);
        onAttachmentChanged(type);
        return old;
    }

    default <A> @Nullable A removeAttached(AttachmentType<A> type) {
        return setAttached(type, null);
    }
}
