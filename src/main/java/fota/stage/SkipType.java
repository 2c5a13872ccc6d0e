package fota.stage;

/**
 * Group of stages that a resumed or partly done update may skip; each stage registers under the
 * groups it belongs to.
 */
public enum SkipType {
    None,
    All_stages,
    Compare_stages,
    Erase_stages,
    Program_stages,
    CompareErase_stages,
    Client_Erase_stages,
    WritePartnerStateCheckIntegrity_stages,
    Sinlge_StateUpdate_stages
}
