// Stand-in for Fabric API's StorageView: one stored resource and its amount, extractable.
package net.fabricmc.fabric.api.transfer.v1.storage;

import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;

public interface StorageView<T> {
    long extract(T resource, long maxAmount, Transaction transaction);

    T getResource();

    long getAmount();
}
