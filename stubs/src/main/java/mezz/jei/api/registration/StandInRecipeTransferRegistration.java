// Stand-in for JEI's transfer registry: keeps the handlers plugins register and calls the one for
// the open menu the way JEI does when its "+" button is clicked.
package mezz.jei.api.registration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.transfer.IUniversalRecipeTransferHandler;
import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_2561;
import net.minecraft.class_3917;

public final class StandInRecipeTransferRegistration implements IRecipeTransferRegistration {
    // A user-facing error: JEI shows its message as the "+" button's tooltip.
    public record UserError(class_2561 message) implements IRecipeTransferError {
    }

    private interface Call {
        IRecipeTransferError run(boolean doTransfer);
    }

    private final Map<RecipeType<?>, List<IRecipeTransferHandler<?, ?>>> handlers = new LinkedHashMap<>();
    private final List<IUniversalRecipeTransferHandler<?>> universalHandlers = new ArrayList<>();

    @Override
    public IRecipeTransferHandlerHelper getTransferHelper() {
        return UserError::new;
    }

    @Override
    public <C extends class_1703, R> void addRecipeTransferHandler(IRecipeTransferHandler<C, R> handler, RecipeType<R> recipeType) {
        handlers.computeIfAbsent(recipeType, type -> new ArrayList<>()).add(handler);
    }

    @Override
    public <C extends class_1703> void addUniversalRecipeTransferHandler(IUniversalRecipeTransferHandler<C> handler) {
        universalHandlers.add(handler);
    }

    public Map<RecipeType<?>, List<IRecipeTransferHandler<?, ?>>> getHandlers() {
        return handlers;
    }

    public List<IUniversalRecipeTransferHandler<?>> getUniversalHandlers() {
        return universalHandlers;
    }

    // JEI shows a "+" button only when some handler fits the open menu and the recipe's type.
    public boolean hasTransferHandler(class_1703 container, RecipeType<?> type, Object recipe) {
        return find(container, type, recipe, null, null, false) != null;
    }

    // The "+" click: the handler is first asked without transferring (the button's state); only
    // when that reports no error is it called again to transfer. Returns the error, null if none.
    public IRecipeTransferError clickTransfer(class_1703 container, RecipeType<?> type, Object recipe, IRecipeSlotsView slots, class_1657 player, boolean maxTransfer) {
        Call call = find(container, type, recipe, slots, player, maxTransfer);
        if (call == null) {
            throw new IllegalStateException("JEI shows no transfer button: no handler for " + type.uid() + " in " + container.getClass().getName());
        }
        IRecipeTransferError error = call.run(false);
        return error != null ? error : call.run(true);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Call find(class_1703 container, RecipeType<?> type, Object recipe, IRecipeSlotsView slots, class_1657 player, boolean max) {
        for (IRecipeTransferHandler handler : handlers.getOrDefault(type, List.of())) {
            if (fits(container, handler.getContainerClass(), handler.getMenuType())) {
                return doTransfer -> handler.transferRecipe(container, recipe, slots, player, max, doTransfer);
            }
        }
        for (IUniversalRecipeTransferHandler handler : universalHandlers) {
            if (fits(container, handler.getContainerClass(), handler.getMenuType())) {
                return doTransfer -> handler.transferRecipe(container, recipe, slots, player, max, doTransfer);
            }
        }
        return null;
    }

    private static boolean fits(class_1703 container, Class<?> containerClass, Optional<? extends class_3917<?>> menuType) {
        return containerClass.isInstance(container) && menuType.map(type -> type == container.method_17358()).orElse(true);
    }
}
