/*
 * Registers one sound event per id in a fixed list and offers play as a lookup-by-string helper.
 * Each id serves both as the registry name and as the sound location, so a matching entry in the
 * mod's sound definitions is needed for anything to be heard. Callers pass ids as plain strings,
 * so a misspelt id is not caught at compile time and simply plays nothing.
 */
package com.welvozo.registry;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "aether_dragon");
    /**
     * Lookup table for play; insertion follows the array order, though play only needs lookups by
     * key.
     */
    public static final Map<String, DeferredHolder<SoundEvent, SoundEvent>> ALL = new LinkedHashMap<>();

    static {
        for (String id : new String[]{
            "sword","victorymmm","cgd","cgh","cgi","cgmd","cgmh","cgmi","cgmw","cgw",
            "mud","muh","mui","nad","nah","naw","sabw","sah","saw","spd","sph","spi","spw",
            "shh","shi","shd","gad","gah","gai","gaw","drd","drf","drh","dri","drw","dragon_vocal_attack","dragon_roar","dragon_whoosh","dragon_claw_hit","dragon_ground_slam","dragon_quake_wave","dragon_breath_charge","dragon_breath_fire","dragon_breath_loop","dragon_crystal_summon","dragon_crystal_fall","dragon_crystal_impact","dragon_spike_erupt","dragon_thunder_mark","dragon_feather_launch","dragon_feather_hit","dragon_gale_blast","dragon_heavy_step","dragon_charge_impact","dragon_tail_whip","spirit_slash","spirit_slash_hit","spirit_charge","spirit_impact","spirit_erupt","spirit_rune_summon","spirit_rune_launch","spirit_rune_hit","spirit_dash","spirit_sky_flash","spirit_sword_fall","spirit_sword_impact","spirit_nova","spirit_enrage","naga_hiss","naga_bite","naga_bite_hit","naga_tail_sweep","naga_stone_slam","naga_burrow","naga_rumble","naga_erupt","naga_beam_charge","naga_beam_fire","naga_beam_loop","naga_pillar","naga_boulder_throw","naga_boulder_impact","naga_enrage","golem_punch","golem_punch_hit","golem_impact","golem_spike","golem_shatter","golem_step","golem_charge","golem_cage","crab_snap","crab_snap_hit","crab_slam","crab_scuttle","crab_spit","crab_bubble_pop","crab_geyser","crab_wave","crab_salt","crab_roar","shulker_open","shulker_close","shulker_fire","shulker_orb_hit","shulker_beam_charge","shulker_beam_fire","shulker_beam_loop","shulker_vine","shulker_vanish","shulker_impact","shulker_pulse","shulker_burst","shulker_enrage"
        }) {
            // Variable-range events have no fixed range; the audible distance is derived from the
            // volume on each play, so louder calls carry farther.
            ALL.put(id, SOUNDS.register(id, () -> SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("aether_dragon", id))));
        }
    }

    /**
     * An unknown id is silently ignored. The null player means no one is excluded, so on the
     * server every nearby player receives the sound, and the HOSTILE category puts it under the
     * hostile-creatures volume slider.
     */
    public static void play(Level level, String id, double x, double y, double z, float volume, float pitch) {
        var sound = ALL.get(id);
        if (sound != null) {
            level.playSound(null, x, y, z, sound.get(), SoundSource.HOSTILE, volume, pitch);
        }
    }

    private ModSounds() {}
}
