// Stand-in for Fabric API's Storage: something resources can be inserted into, with views to extract from.
package net.fabricmc.fabric.api.transfer.v1.storage;

import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;

public interface Storage<T> {
    long insert(T resource, long maxAmount, Transaction transaction);

    Iterable<StorageView<T>> nonEmptyViews();
}
