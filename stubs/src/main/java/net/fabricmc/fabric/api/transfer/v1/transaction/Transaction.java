// Stand-in for Fabric API's Transaction: an outer transaction that keeps every change's undo; closing without commit() rolls the changes back in reverse order.
package net.fabricmc.fabric.api.transfer.v1.transaction;

import java.util.ArrayList;
import java.util.List;

public final class Transaction implements AutoCloseable {
    private static Transaction open;

    private final List<Runnable> undo = new ArrayList<>();
    private final List<Runnable> onCommit = new ArrayList<>();
    private boolean closed;

    private Transaction() {
    }

    public static Transaction openOuter() {
        if (open != null) {
            throw new IllegalStateException("An outer transaction is already active on this thread");
        }
        open = new Transaction();
        return open;
    }

    // Storages record how to undo a change, and what to do once it is committed (e.g. markDirty).
    public void standInRecord(Runnable undoAction, Runnable commitAction) {
        if (closed) {
            throw new IllegalStateException("Transaction is already closed");
        }
        undo.add(undoAction);
        onCommit.add(commitAction);
    }

    public void commit() {
        finish(true);
    }

    @Override
    public void close() {
        if (!closed) {
            finish(false);
        }
    }

    private void finish(boolean commit) {
        if (closed) {
            throw new IllegalStateException("Transaction is already closed");
        }
        closed = true;
        open = null;
        if (commit) {
            onCommit.forEach(Runnable::run);
        } else {
            for (int i = undo.size() - 1; i >= 0; i--) {
                undo.get(i).run();
            }
        }
    }
}
