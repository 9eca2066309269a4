/*
 * Info-screen content for one role: title, summary and list-heading translation keys plus allowed
 * entries.
 */
package dev.kevin.pokenet.module;

import java.util.List;

public record ModuleRoleDescriptor(
		ModuleRole role,
		String titleTranslationKey,
		String summaryTranslationKey,
		String allowedEntriesTranslationKey,
		List<ModuleInfoEntryDescriptor> allowedEntries
) {
}
