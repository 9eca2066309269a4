/*
 * Describes one bus filter entry, which matches candidates either by a one-count item sample or by
 * a tag id, with a target amount kept in 1..999,999. The setters keep kind in line with whichever
 * source was last set to a usable value. writeNbt and fromNbt store and restore every field, and
 * matches() decides whether a candidate passes the rule once it is configured.
 */
package dev.kevin.pokenet.automation;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7225;

public final class BusFilterRule {
    private static final String KIND_KEY = "Kind";
    private static final String STACK_KEY = "Stack";
    private static final String TAG_KEY = "Tag";
    private static final String MATCH_COMPONENTS_KEY = "MatchComponents";
    private static final String TARGET_AMOUNT_KEY = "TargetAmount";

    /** Upper bound for target amounts. */
    private static final int MAX_TARGET_AMOUNT = 999_999;

    /**
     * A new rule starts as ITEM with the field_8037 sample, a blank tag, matchComponents off and a
     * target of 1.
     */
    private BusFilterRuleKind kind = BusFilterRuleKind.ITEM;
    private class_1799 itemSample = class_1799.field_8037;
    private String tagId = "";
    private boolean matchComponents;
    private int targetAmount = 1;

    public BusFilterRule copy() {
        BusFilterRule copy = new BusFilterRule();
        copy.kind = kind;
        copy.itemSample = itemSample.method_7972();
        copy.tagId = tagId;
        copy.matchComponents = matchComponents;
        copy.targetAmount = targetAmount;
        return copy;
    }

    public BusFilterRuleKind kind() { return kind; }
    public void setKind(BusFilterRuleKind kind) { this.kind = kind == null ? BusFilterRuleKind.ITEM : kind; }

    public class_1799 itemSample() { return itemSample.method_7972(); }
    public void setItemSample(class_1799 stack) {
        this.itemSample = stack == null ? class_1799.field_8037 : stack.method_46651(1);
        // A sample that passes the method_7960 check switches kind to ITEM; clearing the sample
        // leaves kind as it was.
        if (!this.itemSample.method_7960()) kind = BusFilterRuleKind.ITEM;
    }

    public String tagId() { return tagId; }
    public void setTagId(String tagId) {
        this.tagId = tagId == null ? "" : tagId.trim();
        // The id is trimmed first, so "  " becomes blank and leaves kind unchanged, while any
        // non-blank id switches kind to TAG.
        if (!this.tagId.isBlank()) this.kind = BusFilterRuleKind.TAG;
    }

    public boolean matchComponents() { return matchComponents; }
    public void setMatchComponents(boolean matchComponents) { this.matchComponents = matchComponents; }

    public int targetAmount() { return targetAmount; }

    /** Clamps to the range 1..{@link #MAX_TARGET_AMOUNT}. */
    public void setTargetAmount(int targetAmount) {
        // For example, 0 becomes 1 and 1,500,000 becomes 999,999.
        this.targetAmount = Math.max(1, Math.min(MAX_TARGET_AMOUNT, targetAmount));
    }

    /**
     * A TAG rule counts only if tagId is non-blank and class_2960.method_12829 parses it to a
     * non-null id; text it cannot parse leaves the rule unconfigured.
     */
    public boolean isConfigured() {
        return switch (kind) {
            case ITEM -> !itemSample.method_7960();
            case TAG -> !tagId.isBlank() && class_2960.method_12829(tagId) != null;
        };
    }

    public boolean matches(class_1799 candidate) {
        // A null candidate or an unconfigured rule matches nothing, so an empty rule never passes
        // items.
        if (candidate == null || candidate.method_7960() || !isConfigured()) return false;
        return switch (kind) {
            // With matchComponents on, sample and candidate are compared with method_31577;
            // otherwise only the sample's method_7909 value is checked against the candidate.
            case ITEM -> matchComponents
                    ? class_1799.method_31577(itemSample, candidate.method_46651(1))
                    : candidate.method_31574(itemSample.method_7909());
            case TAG -> {
                // The id is parsed again on each call rather than cached, and the candidate passes
                // if any of its tags has that id.
                class_2960 id = class_2960.method_12829(tagId);
                yield id != null && candidate.method_40133().anyMatch(tag -> tag.comp_327().equals(id));
            }
        };
    }

    /**
     * Kind is left untouched, so a cleared TAG rule stays TAG but reports unconfigured until a new
     * tag is set.
     */
    public void clear() {
        itemSample = class_1799.field_8037;
        tagId = "";
        matchComponents = false;
        targetAmount = 1;
    }

    /** Serializes this rule to NBT. */
    public class_2487 writeNbt(class_7225.class_7874 registryLookup) {
        class_2487 nbt = new class_2487();
        // Kind is saved as its ordinal, so reordering the BusFilterRuleKind constants would change
        // what saved rules load as.
        nbt.method_10569(KIND_KEY, kind.ordinal());
        if (!itemSample.method_7960()) {
            // The Stack key is written only for a present sample, while Tag is always written,
            // even when blank.
            nbt.method_10566(STACK_KEY, itemSample.method_46651(1).method_57358(registryLookup));
        }
        nbt.method_10582(TAG_KEY, tagId);
        nbt.method_10556(MATCH_COMPONENTS_KEY, matchComponents);
        nbt.method_10569(TARGET_AMOUNT_KEY, targetAmount);
        return nbt;
    }

    /** Loads a rule, falling back to defaults when NBT is missing or partial. */
    public static BusFilterRule fromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        BusFilterRule rule = new BusFilterRule();
        if (nbt == null) return rule;
        // Fields are set directly rather than through the setters, so the stored Kind alone
        // decides the kind and is not overridden by the loaded sample or tag.
        rule.kind = BusFilterRuleKind.fromOrdinal(nbt.method_10550(KIND_KEY));
        if (nbt.method_10545(STACK_KEY)) {
            rule.itemSample = class_1799.method_57359(registryLookup, nbt.method_10562(STACK_KEY)).method_46651(1);
        }
        rule.tagId = nbt.method_10558(TAG_KEY);
        rule.matchComponents = nbt.method_10577(MATCH_COMPONENTS_KEY);
        // Clamped the same way as setTargetAmount, so any stored integer loads as a value in
        // 1..999,999.
        rule.targetAmount = Math.max(1, Math.min(MAX_TARGET_AMOUNT, nbt.method_10550(TARGET_AMOUNT_KEY)));
        return rule;
    }
}
