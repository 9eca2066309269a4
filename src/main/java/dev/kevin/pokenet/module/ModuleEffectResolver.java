/*
 * Decides which Pokemon may work in each module role, what each worker adds (capacity from current
 * health, wireless range from special attack, speed from the speed stat), and builds the
 * descriptors a module info screen shows. The validity check isPokemonValidForRole feeds the
 * unlock and contribution methods, so each contribution is 0 unless the role matches and the
 * Pokemon passes. Stats and species data are read reflectively by trying a chain of method and
 * field names, skipping reflective failures and falling back to 0, an empty string or an empty
 * list. The wireless-link list of legendary and mythical species is built on demand from the
 * species the PokemonSpecies registry exposes, sorted by display name, and cached in a volatile
 * field once it is non-empty.
 */
package dev.kevin.pokenet.module;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public final class ModuleEffectResolver {

	/**
	 * The entry ids here are what the info screen lists; matching a worker uses PC_SPECIES_IDS
	 * instead.
	 */
	private static final ModuleRoleDescriptor PC_DESCRIPTOR = new ModuleRoleDescriptor(
			ModuleRole.PC,
			"screen.pokenet.pc_module_info_title",
			"screen.pokenet.pc_module_info_summary",
			"screen.pokenet.module_info_allowed_pokemon",
			List.of(
					new ModuleInfoEntryDescriptor("porygon", ModuleInfoEntryKind.POKEMON),
					new ModuleInfoEntryDescriptor("porygon2", ModuleInfoEntryKind.POKEMON),
					new ModuleInfoEntryDescriptor("porygon-z", ModuleInfoEntryKind.POKEMON)
			)
	);
	private static final ModuleRoleDescriptor CRAFTING_DESCRIPTOR = new ModuleRoleDescriptor(
			ModuleRole.CRAFTING,
			"screen.pokenet.crafting_module",
			"screen.pokenet.crafting_module_info_summary",
			"screen.pokenet.module_info_allowed_types",
			List.of(
					new ModuleInfoEntryDescriptor("psychic", ModuleInfoEntryKind.TYPE),
					new ModuleInfoEntryDescriptor("steel", ModuleInfoEntryKind.TYPE)
			)
	);
	private static final ModuleRoleDescriptor CAPACITY_DESCRIPTOR = new ModuleRoleDescriptor(
			ModuleRole.CAPACITY,
			"screen.pokenet.capacity_module",
			"screen.pokenet.capacity_module_info_summary",
			"screen.pokenet.module_info_capacity",
			List.of(
					new ModuleInfoEntryDescriptor("capacity", ModuleInfoEntryKind.ICON)
			)
	);
	private static final ModuleRoleDescriptor SPEED_DESCRIPTOR = new ModuleRoleDescriptor(
			ModuleRole.SPEED,
			"screen.pokenet.speed_module",
			"screen.pokenet.speed_module_info_summary",
			"screen.pokenet.module_info_allowed_types",
			List.of(
					new ModuleInfoEntryDescriptor("electric", ModuleInfoEntryKind.TYPE)
			)
	);
	/**
	 * Both "porygonz" and "porygon-z" are listed so either spelling matches, since
	 * normalizeSpeciesId keeps hyphens.
	 */
	private static final Set<String> PC_SPECIES_IDS = Set.of("porygon", "porygon2", "porygonz", "porygon-z");
	/**
	 * Compared with lowercased ElementalType names from typeName.
	 */
	private static final Set<String> CRAFTING_TYPE_IDS = Set.of("psychic", "steel");
	private static final Set<String> SPEED_TYPE_IDS = Set.of("electric");

	// Lazily built list of legendary/mythical species; stays empty until a lookup finds any.
	private static volatile List<ModuleInfoEntryDescriptor> wirelessEntries = List.of();

	private ModuleEffectResolver() {
	}

	/**
	 * A null Pokemon is invalid for every role. PC and CRAFTING check only species or type, so a
	 * fainted worker still qualifies there; the other three roles also need current health above
	 * zero. Roles outside these five return false.
	 */
	public static boolean isPokemonValidForRole(Pokemon pokemon, ModuleRole role) {
		if (pokemon == null) {
			return false;
		}

		return switch (role) {
			case PC -> isPorygon(pokemon);
			case CRAFTING -> isCraftingPokemon(pokemon);
			case CAPACITY -> !isFainted(pokemon);
			case WIRELESS_LINK -> !isFainted(pokemon) && isLegendaryOrMythical(pokemon);
			case SPEED -> !isFainted(pokemon) && isSpeedPokemon(pokemon);
			default -> false;
		};
	}

	public static boolean providesPcUnlock(ModuleRole role, Pokemon pokemon) {
		return role == ModuleRole.PC && isPokemonValidForRole(pokemon, role);
	}

	public static boolean providesCraftingUnlock(ModuleRole role, Pokemon pokemon) {
		return role == ModuleRole.CRAFTING && isPokemonValidForRole(pokemon, role);
	}

	/**
	 * Same answer as isPokemonValidForRole for the five listed roles, and false for any other.
	 */
	public static boolean providesUnlock(ModuleRole role, Pokemon pokemon) {
		return switch (role) {
			case PC, CRAFTING, CAPACITY, WIRELESS_LINK, SPEED -> isPokemonValidForRole(pokemon, role);
			default -> false;
		};
	}

	/**
	 * The wireless descriptor is rebuilt on each call so it picks up the species list once
	 * wirelessEntries() fills it; the other known roles share constant descriptors, and unknown
	 * roles get a generic inactive descriptor with no entries.
	 */
	public static ModuleRoleDescriptor descriptorFor(ModuleRole role) {
		return switch (role) {
			case PC -> PC_DESCRIPTOR;
			case CRAFTING -> CRAFTING_DESCRIPTOR;
			case CAPACITY -> CAPACITY_DESCRIPTOR;
			case WIRELESS_LINK -> new ModuleRoleDescriptor(
					ModuleRole.WIRELESS_LINK,
					"screen.pokenet.wireless_link_module",
					"screen.pokenet.wireless_link_module_info_summary",
					"screen.pokenet.module_info_allowed_pokemon",
					wirelessEntries()
			);
			case SPEED -> SPEED_DESCRIPTOR;
			default -> new ModuleRoleDescriptor(
					role,
					"screen.pokenet.module",
					"screen.pokenet.module_inactive",
					"screen.pokenet.module_info_allowed_pokemon",
					List.of()
			);
		};
	}

	/**
	 * Only PC and WIRELESS_LINK have species whitelists; the type-based and capacity roles give an
	 * empty set. The wireless set keeps the display sort order through LinkedHashSet.
	 */
	public static Set<String> validSpeciesIds(ModuleRole role) {
		return switch (role) {
			case PC -> PC_SPECIES_IDS;
			case WIRELESS_LINK -> wirelessEntries().stream()
					.map(ModuleInfoEntryDescriptor::id)
					.collect(Collectors.toCollection(LinkedHashSet::new));
			default -> Set.of();
		};
	}

	/**
	 * Capacity equals current health, e.g. a worker at 37 HP adds 37; a fainted or null worker, or
	 * any other role, adds 0.
	 */
	public static int capacityContribution(ModuleRole role, Pokemon pokemon) {
		if (role != ModuleRole.CAPACITY || pokemon == null || isFainted(pokemon)) {
			return 0;
		}

		return Math.max(0, pokemon.getCurrentHealth());
	}

	/**
	 * Adds the worker's special attack only when it is a non-fainted legendary or mythical
	 * Pokemon; otherwise 0.
	 */
	public static int wirelessRangeContribution(ModuleRole role, Pokemon pokemon) {
		if (role != ModuleRole.WIRELESS_LINK || pokemon == null || !isPokemonValidForRole(pokemon, role)) {
			return 0;
		}

		return Math.max(0, currentSpecialAttack(pokemon));
	}

	/**
	 * Adds the speed stat only for a non-fainted Electric-type worker; otherwise 0.
	 */
	public static int speedContribution(ModuleRole role, Pokemon pokemon) {
		if (role != ModuleRole.SPEED || pokemon == null || !isPokemonValidForRole(pokemon, role)) {
			return 0;
		}

		return Math.max(0, currentSpeed(pokemon));
	}

	/**
	 * Translation key for the message shown when a Pokemon fails isPokemonValidForRole for this
	 * role.
	 */
	public static String invalidWorkerMessageKey(ModuleRole role) {
		return switch (role) {
			case PC -> "message.pokenet.module_requires_porygon";
			case CRAFTING -> "message.pokenet.module_requires_crafting_type";
			case CAPACITY -> "message.pokenet.module_requires_capacity_worker";
			case WIRELESS_LINK -> "message.pokenet.module_requires_wireless_worker";
			case SPEED -> "message.pokenet.module_requires_speed_worker";
			default -> "message.pokenet.module_requires_worker";
		};
	}

	/**
	 * Null counts as fainted, so !isFainted also rejects null.
	 */
	public static boolean isFainted(Pokemon pokemon) {
		return pokemon == null || pokemon.getCurrentHealth() <= 0;
	}

	/**
	 * Gives "" when the Pokemon or its species is missing; otherwise the showdown id, trimmed,
	 * lowercased and stripped of any "namespace:" prefix.
	 */
	public static String speciesId(Pokemon pokemon) {
		if (pokemon == null || pokemon.getSpecies() == null) {
			return "";
		}

		return normalizeSpeciesId(pokemon.getSpecies().showdownId());
	}

	/**
	 * First tries four named getters; if none exists or its value can't be coerced, looks up a
	 * stat token in the Cobblemon stat classes and passes it to getStat-style methods. Negative
	 * values clamp to 0, and 0 is returned when nothing resolves.
	 */
	public static int currentSpecialAttack(Pokemon pokemon) {
		if (pokemon == null) {
			return 0;
		}

		Integer direct = invokeIntMethod(
				pokemon,
				"getSpecialAttack",
				"getSpAttack",
				"getSpecialAttackStat",
				"getSpecialAttackValue"
		);
		if (direct != null) {
			return Math.max(0, direct);
		}

		Object statToken = resolveSpecialAttackToken();
		if (statToken != null) {
			Integer tokenValue = invokeStatMethod(pokemon, statToken);
			if (tokenValue != null) {
				return Math.max(0, tokenValue);
			}
		}

		return 0;
	}

	/**
	 * Same lookup order as currentSpecialAttack, using the speed getter names and the "SPEED"
	 * token.
	 */
	public static int currentSpeed(Pokemon pokemon) {
		if (pokemon == null) {
			return 0;
		}

		Integer direct = invokeIntMethod(
				pokemon,
				"getSpeed",
				"getSpeedStat",
				"getSpeedValue"
		);
		if (direct != null) {
			return Math.max(0, direct);
		}

		Object statToken = resolveStatToken("SPEED");
		if (statToken != null) {
			Integer tokenValue = invokeStatMethod(pokemon, statToken);
			if (tokenValue != null) {
				return Math.max(0, tokenValue);
			}
		}

		return 0;
	}

	/**
	 * A missing species gives "", which is not in the set, so the result is false.
	 */
	private static boolean isPorygon(Pokemon pokemon) {
		return PC_SPECIES_IDS.contains(speciesId(pokemon));
	}

	/**
	 * True if any type is Psychic or Steel; null types are skipped, and non-ElementalType objects
	 * give "" from typeName, which matches nothing.
	 */
	private static boolean isCraftingPokemon(Pokemon pokemon) {
		for (Object type : pokemon.getTypes()) {
			if (type == null) {
				continue;
			}

			if (CRAFTING_TYPE_IDS.contains(typeName(type))) {
				return true;
			}
		}

		return false;
	}

	private static boolean isSpeedPokemon(Pokemon pokemon) {
		for (Object type : pokemon.getTypes()) {
			if (type != null && SPEED_TYPE_IDS.contains(typeName(type))) {
				return true;
			}
		}

		return false;
	}

	private static boolean isLegendaryOrMythical(Pokemon pokemon) {
		Object species = pokemon.getSpecies();

		return species != null && isLegendaryOrMythicalSpecies(species);
	}

	private static boolean isLegendaryOrMythicalSpecies(Object species) {
		// Prefer boolean accessors such as isLegendary(); otherwise fall back to labels/features.
		for (Method method : species.getClass().getMethods()) {
			// Only zero-argument methods returning primitive boolean qualify, so a getter
			// returning a boxed Boolean is ignored.
			if (method.getParameterCount() != 0 || method.getReturnType() != boolean.class) {
				continue;
			}

			String name = method.getName().toLowerCase(Locale.ROOT);
			// The name match is by substring, so both isLegendary and isMythical style names
			// qualify.
			if (!(name.contains("legendary") || name.contains("mythical"))) {
				continue;
			}

			try {
				// A false result does not end the scan; a later matching accessor may still return
				// true.
				if ((Boolean) method.invoke(species)) {
					return true;
				}
			} catch (ReflectiveOperationException ignored) {
			}
		}

		// Fallback: gathers the values of every public zero-argument method and public field whose
		// name contains "label" or "feature", then looks for a legendary or mythical marker among
		// them.
		return containsLegendaryMarker(readReflectiveMembers(species, "label", "feature"));
	}

	/**
	 * An empty list doubles as the "not built" marker, so while no legendary species are found the
	 * registry is rescanned on every call. Concurrent callers may each build the list; the
	 * volatile write publishes whichever finishes last.
	 */
	private static List<ModuleInfoEntryDescriptor> wirelessEntries() {
		List<ModuleInfoEntryDescriptor> cached = wirelessEntries;
		if (!cached.isEmpty()) {
			return cached;
		}

		// LinkedHashSet drops duplicate ids, e.g. one species reached through both a getter and a
		// field.
		Set<String> speciesIds = new LinkedHashSet<>();
		for (Object species : collectSpeciesObjects()) {
			if (!isLegendaryOrMythicalSpecies(species)) {
				continue;
			}

			String speciesId = extractSpeciesId(species);
			if (!speciesId.isBlank()) {
				speciesIds.add(speciesId);
			}
		}

		List<String> sortedSpeciesIds = new ArrayList<>(speciesIds);
		// Sorts by humanized name ignoring case, e.g. "tapu-koko" sorts as "Tapu Koko".
		sortedSpeciesIds.sort(Comparator.comparing(ModuleEffectResolver::humanizeSpeciesId, String.CASE_INSENSITIVE_ORDER));

		List<ModuleInfoEntryDescriptor> descriptors = new ArrayList<>(sortedSpeciesIds.size());
		for (String speciesId : sortedSpeciesIds) {
			descriptors.add(new ModuleInfoEntryDescriptor(speciesId, ModuleInfoEntryKind.POKEMON));
		}

		// Stored as an unmodifiable copy so callers cannot change the cache.
		wirelessEntries = List.copyOf(descriptors);
		return wirelessEntries;
	}

	/**
	 * Reads species first from the static members of PokemonSpecies, then from the object in its
	 * INSTANCE field if there is one; the set merges equal objects found by both passes.
	 */
	private static List<Object> collectSpeciesObjects() {
		Set<Object> speciesObjects = new LinkedHashSet<>();
		collectSpeciesFromTarget(speciesObjects, PokemonSpecies.class);

		Object instance = readStaticField(PokemonSpecies.class, "INSTANCE");
		if (instance != null) {
			collectSpeciesFromTarget(speciesObjects, instance);
		}

		return new ArrayList<>(speciesObjects);
	}

	private static void collectSpeciesFromTarget(Set<Object> speciesObjects, Object target) {
		// A Class target is read only through static members; any other object is read through its
		// own class's public members.
		Class<?> type = target instanceof Class<?> clazz ? clazz : target.getClass();

		for (Method method : type.getMethods()) {
			// A Class target has no receiver, so only its static members are read.
			if (method.getParameterCount() != 0 || (target instanceof Class<?> && !Modifier.isStatic(method.getModifiers()))) {
				continue;
			}

			String name = method.getName().toLowerCase(Locale.ROOT);
			// Only these exact accessor names count as species sources; each result is flattened
			// into single species objects.
			if (!(name.equals("getspecies")
					|| name.equals("species")
					|| name.equals("getimplemented")
					|| name.equals("implemented")
					|| name.equals("all")
					|| name.equals("values"))) {
				continue;
			}

			try {
				// Static methods are invoked with a null receiver; instance methods get the
				// target.
				Object value = method.invoke(target instanceof Class<?> ? null : target);
				speciesObjects.addAll(flattenToObjects(value));
			} catch (ReflectiveOperationException ignored) {
			}
		}

		// Public fields match by substring rather than exact name, e.g. any name containing
		// "species" or "implemented".
		for (Field field : type.getFields()) {
			String name = field.getName().toLowerCase(Locale.ROOT);
			if (!(name.contains("species") || name.contains("implemented"))
					|| (target instanceof Class<?> && !Modifier.isStatic(field.getModifiers()))) {
				continue;
			}

			try {
				Object value = field.get(target instanceof Class<?> ? null : target);
				speciesObjects.addAll(flattenToObjects(value));
			} catch (ReflectiveOperationException ignored) {
			}
		}
	}

	/**
	 * Turns any value into a collection of elements: null becomes empty, maps give their values,
	 * collections are returned as they are, iterables, arrays and objects with an iterator()
	 * method are copied into lists, and anything else becomes a one-element list.
	 */
	private static Collection<?> flattenToObjects(Object value) {
		if (value == null) {
			return List.of();
		}

		if (value instanceof Map<?, ?> map) {
			// Keys are dropped; only the values are taken as species.
			return map.values();
		}

		if (value instanceof Collection<?> collection) {
			return collection;
		}

		if (value instanceof Iterable<?> iterable) {
			List<Object> result = new ArrayList<>();
			for (Object element : iterable) {
				result.add(element);
			}
			return result;
		}

		if (value.getClass().isArray()) {
			int length = Array.getLength(value);
			List<Object> result = new ArrayList<>(length);
			for (int index = 0; index < length; index++) {
				result.add(Array.get(value, index));
			}
			return result;
		}

		// Objects exposing iterator() without implementing Iterable
		try {
			Method iteratorMethod = value.getClass().getMethod("iterator");
			Object iteratorObject = iteratorMethod.invoke(value);
			if (iteratorObject instanceof Iterator<?> iterator) {
				List<Object> result = new ArrayList<>();
				iterator.forEachRemaining(result::add);
				return result;
			}
		} catch (ReflectiveOperationException ignored) {
		}

		return List.of(value);
	}

	/**
	 * Tries id-like accessors in order. The first one that exists decides, even if it returns
	 * null, in which case the result is "".
	 */
	private static String extractSpeciesId(Object species) {
		Object value = invokeNoArg(species,
				"showdownId",
				"getShowdownId",
				"name",
				"getName",
				"identifier",
				"getIdentifier",
				"resourceIdentifier",
				"getResourceIdentifier");
		if (value == null) {
			return "";
		}

		return normalizeSpeciesId(value.toString());
	}

	/**
	 * Example: " cobblemon:Pikachu " becomes "pikachu". A trailing colon such as "abc:" is kept
	 * whole because nothing follows it.
	 */
	private static String normalizeSpeciesId(String value) {
		if (value == null) {
			return "";
		}

		String normalized = value.trim().toLowerCase(Locale.ROOT);
		int namespaceSeparator = normalized.indexOf(':');
		if (namespaceSeparator >= 0 && namespaceSeparator + 1 < normalized.length()) {
			normalized = normalized.substring(namespaceSeparator + 1);
		}

		return normalized;
	}

	/**
	 * Example: "tapu_koko" becomes "Tapu Koko" and "mr-mime" becomes "Mr Mime"; empty parts from
	 * doubled separators are skipped, so "a--b" gives "A B".
	 */
	private static String humanizeSpeciesId(String speciesId) {
		if (speciesId == null || speciesId.isBlank()) {
			return "";
		}

		String[] parts = speciesId.replace('-', ' ').replace('_', ' ').split(" ");
		StringBuilder builder = new StringBuilder();
		for (String part : parts) {
			if (part.isBlank()) {
				continue;
			}

			if (!builder.isEmpty()) {
				builder.append(' ');
			}

			builder.append(Character.toUpperCase(part.charAt(0)));
			if (part.length() > 1) {
				builder.append(part.substring(1));
			}
		}

		return builder.toString();
	}

	/**
	 * Uses a substring match, so any marker containing "legendary" or "mythical" counts.
	 */
	private static boolean containsLegendaryMarker(Collection<?> values) {
		for (Object value : values) {
			if (value == null) {
				continue;
			}

			String marker = extractMarker(value);
			if (marker.contains("legendary") || marker.contains("mythical")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Collects the flattened results of every public zero-argument method and public field whose
	 * lowercased name contains any of the fragments; reflective failures are skipped.
	 */
	private static Collection<?> readReflectiveMembers(Object target, String... nameFragments) {
		List<Object> values = new ArrayList<>();

		for (Method method : target.getClass().getMethods()) {
			if (method.getParameterCount() != 0) {
				continue;
			}

			String name = method.getName().toLowerCase(Locale.ROOT);
			if (!containsAny(name, nameFragments)) {
				continue;
			}

			try {
				values.addAll(flattenToObjects(method.invoke(target)));
			} catch (ReflectiveOperationException ignored) {
			}
		}

		for (Field field : target.getClass().getFields()) {
			String name = field.getName().toLowerCase(Locale.ROOT);
			if (!containsAny(name, nameFragments)) {
				continue;
			}

			try {
				values.addAll(flattenToObjects(field.get(target)));
			} catch (ReflectiveOperationException ignored) {
			}
		}

		return values;
	}

	private static boolean containsAny(String value, String... fragments) {
		for (String fragment : fragments) {
			if (value.contains(fragment)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Uses an identifier accessor when one exists and toString otherwise, lowercased for substring
	 * matching.
	 */
	private static String extractMarker(Object value) {
		Object marker = invokeNoArg(value, "name", "getName", "id", "getId", "key", "getKey", "showdownId", "getShowdownId");
		return (marker == null ? value.toString() : marker.toString()).toLowerCase(Locale.ROOT);
	}

	// Returns the result of the first public no-arg method that exists, or null if none does.
	private static Object invokeNoArg(Object target, String... methodNames) {
		for (String methodName : methodNames) {
			try {
				// A missing name throws NoSuchMethodException, which moves on to the next name; a
				// method that exists but returns null ends the search with null.
				return target.getClass().getMethod(methodName).invoke(target);
			} catch (ReflectiveOperationException ignored) {
			}
		}

		return null;
	}

	/**
	 * Null when no listed method exists or its value cannot be coerced.
	 */
	private static Integer invokeIntMethod(Object target, String... methodNames) {
		return coerceInteger(invokeNoArg(target, methodNames));
	}

	private static Object resolveSpecialAttackToken() {
		return resolveStatToken("SPECIAL_ATTACK", "SP_ATTACK");
	}

	/**
	 * Tries the Stats class before Stat, and within each class tries the token names in order,
	 * e.g. SPECIAL_ATTACK before SP_ATTACK; classes that cannot be found are skipped.
	 */
	private static Object resolveStatToken(String... tokenNames) {
		for (String className : List.of(
				"com.cobblemon.mod.common.api.pokemon.stats.Stats",
				"com.cobblemon.mod.common.api.pokemon.stats.Stat"
		)) {
			try {
				Class<?> type = Class.forName(className);
				for (String tokenName : tokenNames) {
					Object token = readStaticField(type, tokenName);
					if (token != null) {
						return token;
					}
				}
			} catch (ClassNotFoundException ignored) {
			}
		}

		return null;
	}

	/**
	 * Null when the named public field is absent or inaccessible.
	 */
	private static Object readStaticField(Class<?> type, String name) {
		try {
			return type.getField(name).get(null);
		} catch (ReflectiveOperationException ignored) {
			return null;
		}
	}

	// Tries getStat-style methods on the Pokemon first, then a stats container reached via getStats().
	private static Integer invokeStatMethod(Pokemon pokemon, Object statToken) {
		for (Method method : pokemon.getClass().getMethods()) {
			if (method.getParameterCount() != 1) {
				continue;
			}

			String name = method.getName().toLowerCase(Locale.ROOT);
			if (!(name.equals("getstat") || name.equals("stat") || name.equals("getstatvalue"))) {
				continue;
			}

			// The single parameter must accept the token; otherwise the method is passed over.
			if (!method.getParameterTypes()[0].isInstance(statToken)
					&& !method.getParameterTypes()[0].isAssignableFrom(statToken.getClass())) {
				continue;
			}

			try {
				Integer coerced = coerceInteger(method.invoke(pokemon, statToken));
				if (coerced != null) {
					return coerced;
				}
			} catch (ReflectiveOperationException ignored) {
			}
		}

		// A Map container is read directly by token key, and a missing key gives null.
		Object statsContainer = invokeNoArg(pokemon, "getStats", "stats", "getBattleStats", "battleStats");
		if (statsContainer instanceof Map<?, ?> statsMap) {
			return coerceInteger(statsMap.get(statToken));
		}

		if (statsContainer != null) {
			for (Method method : statsContainer.getClass().getMethods()) {
				if (method.getParameterCount() != 1) {
					continue;
				}

				String name = method.getName().toLowerCase(Locale.ROOT);
				// Otherwise looks on the container for a one-argument get or valueOf that accepts
				// the token.
				if (!(name.equals("get") || name.equals("valueof"))) {
					continue;
				}

				if (!method.getParameterTypes()[0].isInstance(statToken)
						&& !method.getParameterTypes()[0].isAssignableFrom(statToken.getClass())) {
					continue;
				}

				try {
					Integer coerced = coerceInteger(method.invoke(statsContainer, statToken));
					if (coerced != null) {
						return coerced;
					}
				} catch (ReflectiveOperationException ignored) {
				}
			}
		}

		return null;
	}

	/**
	 * Numbers are truncated through intValue, e.g. 12.9 becomes 12; strings are parsed, and
	 * unparsable text gives null.
	 */
	private static Integer coerceInteger(Object value) {
		if (value == null) {
			return null;
		}

		if (value instanceof Number number) {
			return number.intValue();
		}

		if (value instanceof String string) {
			try {
				return Integer.parseInt(string);
			} catch (NumberFormatException ignored) {
				return null;
			}
		}

		// Unwraps only one level: the accessor result must itself be a Number.
		Object nested = invokeNoArg(value, "intValue", "getValue", "value");
		if (nested instanceof Number number) {
			return number.intValue();
		}

		return null;
	}

	/**
	 * Anything that is not an ElementalType gives "", so it matches no type set.
	 */
	private static String typeName(Object type) {
		try {
			return ((ElementalType) type).getName().toLowerCase(Locale.ROOT);
		} catch (ClassCastException ignored) {
			return "";
		}
	}
}
