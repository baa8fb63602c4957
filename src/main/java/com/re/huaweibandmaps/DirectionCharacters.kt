/*
 * Maps a direction name to a short string, written as Unicode escapes, for use as a compact turn
 * symbol. Many names reuse another name's result by calling the method again, so there are fewer
 * distinct symbols than names.
 */
package com.re.huaweibandmaps

/**
 * Open so that a subclass can override getCharacterByName with its own mapping.
 */
open class DirectionCharacters {
    /**
     * This mapping never returns null: UNKNOWN and any unmatched name give the empty string.
     * Delegating branches call through the overridable method, so a subclass that changes
     * CONTINUE_STRAIGHT also changes CONTINUE, DEPART, ROTATORY_STRAIGHT and
     * ROTATORY_STRAIGHT_INVERTED unless it overrides those too.
     */
    open fun getCharacterByName(name: String): String? {
        return when (name) {
            Direction.ARRIVE_LEFT -> "\u2190"
            Direction.ARRIVE_RIGHT -> "\u2192"
            Direction.ARRIVE_STRAIGHT -> "\u2191"
            Direction.ARRIVE -> "\u25cf"
            Direction.CONTINUE_LEFT -> "\u2190"
            Direction.CONTINUE_RIGHT -> "\u2192"
            Direction.CONTINUE_SLIGHT_LEFT -> "\u2196"
            Direction.CONTINUE_SLIGHT_RIGHT -> "\u2197"
            Direction.CONTINUE_STRAIGHT -> "\u2191"
            Direction.CONTINUE_RETURN -> "\u2193"
            // Each delegation here targets a name that maps to a literal, so a lookup ends after
            // one extra call. A delegation cycle would recurse until the stack overflows.
            Direction.CONTINUE -> getCharacterByName(Direction.CONTINUE_STRAIGHT)
            Direction.DEPART -> getCharacterByName(Direction.CONTINUE_STRAIGHT)
            Direction.SHARP_LEFT -> "\u2199"
            Direction.SHARP_RIGHT -> "\u2198"
            Direction.SLIGHT_LEFT -> "\u2196"
            Direction.SLIGHT_RIGHT -> "\u2197"
            Direction.ROTATORY_LEFT -> getCharacterByName(Direction.CONTINUE_LEFT)
            Direction.ROTATORY_RIGHT -> getCharacterByName(Direction.CONTINUE_RIGHT)
            Direction.ROTATORY_SHARP_LEFT -> getCharacterByName(Direction.SHARP_LEFT)
            Direction.ROTATORY_SHARP_RIGHT -> getCharacterByName(Direction.SHARP_RIGHT)
            Direction.ROTATORY_SLIGHT_LEFT -> getCharacterByName(Direction.CONTINUE_SLIGHT_LEFT)
            Direction.ROTATORY_SLIGHT_RIGHT -> getCharacterByName(Direction.CONTINUE_SLIGHT_RIGHT)
            Direction.ROTATORY_STRAIGHT -> getCharacterByName(Direction.CONTINUE_STRAIGHT)
            // ROTATORY_EXIT repeats SLIGHT_RIGHT's escape directly rather than delegating, so
            // overriding SLIGHT_RIGHT leaves it unchanged.
            Direction.ROTATORY_EXIT -> "\u2197"
            Direction.ROTATORY_TOTAL -> "\u21b6"
            // Each INVERTED roundabout name resolves exactly like its non-inverted counterpart.
            Direction.ROTATORY_LEFT_INVERTED -> getCharacterByName(Direction.CONTINUE_LEFT)
            Direction.ROTATORY_RIGHT_INVERTED -> getCharacterByName(Direction.CONTINUE_RIGHT)
            Direction.ROTATORY_SHARP_LEFT_INVERTED -> getCharacterByName(Direction.SHARP_LEFT)
            Direction.ROTATORY_SHARP_RIGHT_INVERTED -> getCharacterByName(Direction.SHARP_RIGHT)
            Direction.ROTATORY_SLIGHT_LEFT_INVERTED -> getCharacterByName(Direction.CONTINUE_SLIGHT_LEFT)
            Direction.ROTATORY_SLIGHT_RIGHT_INVERTED -> getCharacterByName(Direction.CONTINUE_SLIGHT_RIGHT)
            Direction.ROTATORY_STRAIGHT_INVERTED -> getCharacterByName(Direction.CONTINUE_STRAIGHT)
            Direction.ROTATORY_EXIT_INVERTED -> "\u2197"
            Direction.ROTATORY_TOTAL_INVERTED -> "\u21b6"
            Direction.POINTER -> "\u25b2"
            Direction.FORK -> "\u21ed"
            // Listed explicitly, but gives the same empty string as the else branch.
            Direction.UNKNOWN -> ""
            else -> ""
        }
    }
}
