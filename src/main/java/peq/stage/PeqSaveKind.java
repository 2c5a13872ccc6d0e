/*
 * Selects which stored table PeqStageReclaimNvkey sizes its request from.
 */
package peq.stage;

public enum PeqSaveKind {
    SaveCoef,
    SavePeqPath,
    SaveAudioPath,
    SaveUiData,
    SaveUiExtData,
}
