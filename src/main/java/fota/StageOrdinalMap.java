/*
 * Maps each SkipType constant's ordinal to a fixed case number from 1 to 8, so code can switch on
 * these numbers; the slot stays 0 for any constant not listed here.
 */
package fota;

import fota.stage.SkipType;

// Ordinal lookup table used when switching over SkipType
public abstract class StageOrdinalMap {

    public static final int[] $SwitchMap$stage$SkipType = new int[SkipType.values().length];

    static {
        // Each assignment is guarded on its own. If a listed constant is absent from SkipType, the
        // NoSuchFieldError is swallowed, only that entry is skipped, and class initialization
        // still finishes.
        try {
            $SwitchMap$stage$SkipType[SkipType.All_stages.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$stage$SkipType[SkipType.Compare_stages.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$stage$SkipType[SkipType.Erase_stages.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$stage$SkipType[SkipType.Program_stages.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$stage$SkipType[SkipType.CompareErase_stages.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$stage$SkipType[SkipType.Client_Erase_stages.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$stage$SkipType[SkipType.WritePartnerStateCheckIntegrity_stages.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$stage$SkipType[SkipType.Sinlge_StateUpdate_stages.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
    }
}
