// Stand-in for Minecraft's Registries: gives back the id that a block or entity type was made with.
package net.minecraft;

import java.util.function.Function;

public final class class_7923 {
    public static final Registry<class_2248> field_41175 = new Registry<>(block -> block.id);
    public static final Registry<class_1299> field_41177 = new Registry<>(type -> type.id);

    public static final class Registry<T> {
        private final Function<T, class_2960> idOf;

        private Registry(Function<T, class_2960> idOf) {
            this.idOf = idOf;
        }

        /**
         * Reads the id stored on the value in this stub, unlike Minecraft's registries, which look
         * it up among registered entries.
         */
        public class_2960 method_10221(T value) {
            return idOf.apply(value);
        }
    }
}
