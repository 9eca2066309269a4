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
     * Maps each recipe cell to a slot index in a 3-wide grid, taking its candidates from the JEI
     * input slot where JEI's 3x3 crafting layout places that cell. JEI centres a one-wide recipe
     * and lowers a one-high one (or a 3x2 one) by a row: a 1x2 recipe sits in JEI slots 1 and 4.
     * Shaped recipes land anchored top-left, row by row, so a 2x2 recipe lands in slots 0, 1, 3
     * and 4. Other recipes are laid out by JEI as a 1x1, 2x2 or 3x3 for up to one, four or nine
     * ingredients, and their ingredients go to grid slots 0 to 8 in order; any beyond the ninth
     * are dropped.
     */
    static List<TerminalRecipeTransferPayload.SlotRequest> buildSlotRequests(
            class_8786<class_3955> recipe,
            IRecipeSlotsView recipeSlots
    ) {
        List<IRecipeSlotView> inputSlots = recipeSlots.getSlotViews(RecipeIngredientRole.INPUT);
        List<TerminalRecipeTransferPayload.SlotRequest> requests = new ArrayList<>();

        int ingredientCount = recipe.comp_1933().method_8117().size();
        boolean shaped = recipe.comp_1933() instanceof class_1869;
        int width = shaped ? ((class_1869) recipe.comp_1933()).method_8150() : ingredientCount <= 1 ? 1 : ingredientCount <= 4 ? 2 : 3;
        int height = shaped ? ((class_1869) recipe.comp_1933()).method_8158() : width;
        int columnOffset = width == 1 ? 1 : 0;
        int rowOffset = height == 1 || (height == 2 && width == 3) ? 1 : 0;
        int cells = shaped ? width * height : Math.min(ingredientCount, 9);
        for (int cell = 0; cell < cells; cell++) {
            int row = cell / width;
            int column = cell % width;
            int jeiSlot = (row + rowOffset) * 3 + column + columnOffset;
            // If JEI exposes fewer input slots than the layout needs, the requests built so far
            // are returned.
            if (jeiSlot >= inputSlots.size()) {
                return requests;
            }
            int craftingSlot = shaped ? column + row * PokeNetTerminalScreenHandler.CRAFTING_GRID_COLUMNS : cell;
            requests.add(new TerminalRecipeTransferPayload.SlotRequest(craftingSlot, buildCandidates(inputSlots.get(jeiSlot))));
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
