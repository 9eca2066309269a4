// Stand-in for JEI's IRecipeTransferHandlerHelper: builds the errors a transfer handler returns.
package mezz.jei.api.recipe.transfer;

import net.minecraft.class_2561;

public interface IRecipeTransferHandlerHelper {
    IRecipeTransferError createUserErrorWithTooltip(class_2561 message);

    // An error that marks the transfer as unsupported, with no message for the user.
    default IRecipeTransferError createInternalError() {
        return new IRecipeTransferError() {
        };
    }
}
