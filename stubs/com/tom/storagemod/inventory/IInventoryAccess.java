// Small working replacement for Tom's Simple Storage's IInventoryAccess, written from how the mod's mixins use it:
// an inventory the storage reads through its change tracker. Items are item ids.
package com.tom.storagemod.inventory;

import java.util.stream.Stream;

public interface IInventoryAccess {
    IInventoryChangeTracker tracker();

    interface IInventoryChangeTracker {
        /** A count of the changes seen in the inventory. */
        long getChangeTracker();

        Stream<String> streamWrappedStacks();

        /** The first slot after the given one that holds the item, or -1. */
        int findSlotAfter(int after, String item);

        /** The first slot after the given one that the item can go into: empty, or holding it; -1 if none. */
        int findSlotDestAfter(int after, String item);

        /** A tracker that forwards to the one it is pointed at. */
        class Delegate implements IInventoryChangeTracker {
            private IInventoryChangeTracker delegate = InventoryChangeTracker.NULL;

            public void setDelegate(IInventoryChangeTracker delegate) {
                this.delegate = delegate;
            }

            @Override
            public long getChangeTracker() {
                return delegate.getChangeTracker();
            }

            @Override
            public Stream<String> streamWrappedStacks() {
                return delegate.streamWrappedStacks();
            }

            @Override
            public int findSlotAfter(int after, String item) {
                return delegate.findSlotAfter(after, item);
            }

            @Override
            public int findSlotDestAfter(int after, String item) {
                return delegate.findSlotDestAfter(after, item);
            }
        }
    }
}
