package dev.kevin.pokenet.compat.jei;

import dev.kevin.pokenet.network.TerminalRecipeTransferPayload;
import dev.kevin.pokenet.screen.ModScreenHandlers;
import dev.kevin.pokenet.screen.PokeNetTerminalScreenHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1869;
import net.minecraft.class_2561;
import net.minecraft.class_3917;
import net.minecraft.class_3955;
import net.minecraft.class_8786;

/**
 * Moves a JEI crafting recipe into the terminal's crafting grid by sending a request to the
 * server. It fills no slots on the client.
 */
public final class PokeNetTerminalRecipeTransferHandler
        implements IRecipeTransferHandler<PokeNetTerminalScreenHandler, class_8786<class_3955>> {
    private final IRecipeTransferHandlerHelper transferHelper;

    public PokeNetTerminalRecipeTransferHandler(IRecipeTransferHandlerHelper transferHelper) {
        this.transferHelper = transferHelper;
    }

    @Override
    public Class<? extends PokeNetTerminalScreenHandler> getContainerClass() {
        return PokeNetTerminalScreenHandler.class;
    }

    @Override
    public Optional<class_3917<PokeNetTerminalScreenHandler>> getMenuType() {
        return Optional.of(ModScreenHandlers.POKENET_CRAFTING_TERMINAL);
    }

    @Override
    public RecipeType<class_8786<class_3955>> getRecipeType() {
        return RecipeTypes.CRAFTING;
    }

    @Override
    public IRecipeTransferError transferRecipe(
            PokeNetTerminalScreenHandler container,
            class_8786<class_3955> recipe,
            IRecipeSlotsView recipeSlots,
            class_1657 player,
            boolean maxTransfer,
            boolean doTransfer
    ) {
        // This check runs before slot requests are built, so a terminal without a grid never
        // reaches the ingredient check.
        if (!container.hasCraftingGrid()) {
            return transferHelper.createUserErrorWithTooltip(class_2561.method_43471("message.pokenet.jei_requires_crafting_terminal"));
        }

        List<TerminalRecipeTransferPayload.SlotRequest> slotRequests = buildSlotRequests(recipe, recipeSlots);
        if (!container.canTransferRecipe(recipe, slotRequests)) {
            return transferHelper.createUserErrorWithTooltip(class_2561.method_43471("message.pokenet.recipe_missing_ingredients"));
        }

        // JEI also calls this with doTransfer false to decide whether the button is usable. The
        // packet is sent only on a real transfer.
        if (doTransfer) {
            ClientPlayNetworking.send(new TerminalRecipeTransferPayload(
                    container.field_7763,
                    recipe.comp_1932(),
                    maxTransfer,
                    slotRequests
            ));
        }
        // A null result reports no error to JEI.
        return null;
    }

    /**
     * Maps each JEI input slot to a slot index in a 3-wide grid. Shaped recipes are placed row by
     * row. For example, a 2x2 recipe lands in slots 0, 1, 3 and 4.
     */
    static List<TerminalRecipeTransferPayload.SlotRequest> buildSlotRequests(
            class_8786<class_3955> recipe,
            IRecipeSlotsView recipeSlots
    ) {
        List<IRecipeSlotView> inputSlots = recipeSlots.getSlotViews(RecipeIngredientRole.INPUT);
        List<TerminalRecipeTransferPayload.SlotRequest> requests = new ArrayList<>();

        if (recipe.comp_1933() instanceof class_1869 shapedRecipe) {
            int inputIndex = 0;
            for (int row = 0; row < shapedRecipe.method_8158(); row++) {
                for (int column = 0; column < shapedRecipe.method_8150(); column++) {
                    // If JEI exposes fewer input slots than the recipe's width times height, the
                    // requests built so far are returned.
                    if (inputIndex >= inputSlots.size()) {
                        return requests;
                    }
                    int craftingSlot = column + row * 3;
                    requests.add(new TerminalRecipeTransferPayload.SlotRequest(
                            craftingSlot,
                            buildCandidates(inputSlots.get(inputIndex))
                    ));
                    inputIndex++;
                }
            }
            return requests;
        }

        // For any other recipe, input slots go to grid slots 0 to 8 in order. Any input slots
        // beyond the ninth are dropped.
        for (int index = 0; index < inputSlots.size() && index < 9; index++) {
            requests.add(new TerminalRecipeTransferPayload.SlotRequest(index, buildCandidates(inputSlots.get(index))));
        }
        return requests;
    }

    static List<class_1799> buildCandidates(IRecipeSlotView slotView) {
        List<class_1799> candidates = new ArrayList<>();
        // The stack JEI is currently displaying goes first, so it is the first candidate.
        slotView.getDisplayedItemStack().map(stack -> stack.method_46651(1)).ifPresent(candidates::add);
        slotView.getItemStacks()
                .map(stack -> stack.method_46651(1))
                .filter(stack -> !stack.method_7960())
                .limit(16)
                .forEach(stack -> {
                    boolean alreadyPresent = candidates.stream().anyMatch(existing -> class_1799.method_31577(existing, stack));
                    if (!alreadyPresent) {
                        candidates.add(stack);
                    }
                });
        // Returns an unmodifiable list, so callers cannot alter the candidates carried in the
        // payload.
        return List.copyOf(candidates);
    }
}
