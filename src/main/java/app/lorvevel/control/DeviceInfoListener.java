/*
 * Runs the chain of device queries made when a connection opens, with each instance handling the
 * reply for one step chosen at construction. A chip-name reply sets the chip type on the
 * connector's SdkManager and queues either an NVDM version read or a device type read. The NVDM
 * reply may promote the type to a V3 variant and then also queues the device type read. A device
 * type reply either marks the chip initialized or, for earbuds over BLE or LE Audio, queues a role
 * read that must return 0x40 first. Failed reads report a status code and disconnect.
 */
package app.lorvevel.control;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.audio.LorvevelConnector;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.ChipType;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceType;
import java.util.Objects;
import logging.LogUtil;

public final class DeviceInfoListener implements LorvevelDeviceListener
{
    /**
     * Picks the reply handler in onRead: 0 chip name, 1 TWS status, 2 device type, 3 device role,
     * 4 role check, and any other value the NVDM version.
     */
    public final int step;
    /**
     * Connector whose sdkManager receives each result and through which status codes and
     * disconnects are sent.
     */
    public final LorvevelConnector session;

    public DeviceInfoListener(@NonNull LorvevelConnector owner, int stepIndex)
    {
        step = stepIndex;
        session = owner;
    }

    @Override
    public final void onChanged(@NonNull LorvevelStatusCode code, @Nullable LorvevelBaseMsg msg)
    {
        // Change notifications are not handled.
    }

    @Override
    public final void onRead(@NonNull LorvevelStatusCode code, @Nullable LorvevelBaseMsg msg)
    {
        // The step is fixed per instance, so one listener handles only one kind of reply however
        // many times it is called.
        switch (this.step)
        {
            case 0:
                onChipNameResult(code, msg);
                break;

            case 1:
                onTwsStatusResult(code, msg);
                break;

            case 2:
                onDeviceTypeResult(code, msg);
                break;

            case 3:
                onDeviceRoleResult(code, msg);
                break;

            case 4:
                onRoleCheckResult(code, msg);
                break;

            default:
                onNvdmVersionResult(code, msg);
                break;
        }
    }

    /**
     * Sets chipName and chipType from the reply, then queues the next step. On success exactly one
     * request is queued: NVDM version for the AB1565/AB1568/MT group, device type for all others.
     */
    private void onChipNameResult(@NonNull LorvevelStatusCode code, @Nullable LorvevelBaseMsg msg)
    {
        final LorvevelConnector connector = this.session;
        final SdkManager sdkManager = connector.sdkManager;

        if (code == LorvevelStatusCode.STATUS_SUCCESS)
        {
            // Uppercasing makes every test below case-insensitive, so a reply of "ab1562e" matches
            // the same way as "AB1562E".
            final String chipName = ((String) msg.getMsgContent()).toUpperCase();

            sdkManager.chipName = chipName;
            connector.logger.d("LorvevelConnector", "variable = ChipName = " + sdkManager.chipName);


            // This test must come before the plain AB1562 test, because "AB1562E" also contains
            // "AB1562" and would otherwise become AB1562.
            if (chipName.contains("AB1562E"))
            {
                sdkManager.chipType = ChipType.AB1562E;
            }
            else if (chipName.contains("AB1562"))
            {
                sdkManager.chipType = ChipType.AB1562;
            }
            else if (chipName.startsWith("AB158") || chipName.startsWith("MT283"))
            {
                if (chipName.contains("DUAL_CHIP"))
                {
                    sdkManager.chipType = ChipType.AB158x_DUAL;
                }
                else
                {
                    sdkManager.chipType = ChipType.AB158x;
                }
            }
            else if (chipName.startsWith("MT2851"))
            {
                // MT2851 names reach this branch before the broader "MT" test below, so "MT2851X"
                // becomes AB159x rather than AB1568.
                sdkManager.chipType = ChipType.AB159x;
            }
            else if (chipName.contains("AB1565") || chipName.contains("AB1568") || chipName.startsWith("MT"))
            {
                // DUAL_CHIP only changes the result when paired with AB1565 or AB1568. Any other
                // name in this group, including an AB1565 without DUAL_CHIP or a name that only
                // starts with "MT", becomes AB1568.
                if (chipName.contains("AB1565") && chipName.contains("DUAL_CHIP"))
                {
                    sdkManager.chipType = ChipType.AB1565_DUAL;
                }
                else if (chipName.contains("AB1568") && chipName.contains("DUAL_CHIP"))
                {
                    sdkManager.chipType = ChipType.AB1568_DUAL;
                }
                else
                {
                    sdkManager.chipType = ChipType.AB1568;
                }

                // These chips need the NVDM version before the device type is asked for
                Objects.requireNonNull(sdkManager.getCommonControl());
                FlowRequest request = new FlowRequest(FlowType.GET_NVDM_VERSION, LorvevelMessageID.NVDM_VERSION, connector.nvdmVersionListener);
                SdkManager.instance.addFlow(request);
                // Returning here keeps the device type read from being queued now. The NVDM
                // handler queues it once the version is known.
                return;
            }
            else if (chipName.startsWith("AB157"))
            {
                if (chipName.contains("DUAL_CHIP"))
                {
                    sdkManager.chipType = ChipType.AB157x_DUAL;
                }
                else
                {
                    sdkManager.chipType = ChipType.AB157x;
                }
            }
            else if (chipName.startsWith("AB159"))
            {
                sdkManager.chipType = ChipType.AB159x;
            }
            else
            {
                // Any name that matches none of the tests above falls back to AB155x.
                sdkManager.chipType = ChipType.AB155x;
            }

            // requireNonNull throws NullPointerException when common control is null, before
            // anything is queued. The request itself goes through the static SdkManager.instance,
            // not the connector's sdkManager field.
            Objects.requireNonNull(sdkManager.getCommonControl());
            FlowRequest request = new FlowRequest(FlowType.GET_DEVICE_TYPE, LorvevelMessageID.DEVICE_TYPE, connector.deviceTypeListener);
            SdkManager.instance.addFlow(request);
        }
        else
        {
            // A failed chip-name read reports 1032 and disconnects. The device-type and NVDM steps
            // fail the same way.
            connector.notifyConnectionStatus(1032);
            connector.disconnect2();
        }
    }

    /**
     * Stores whether a partner device exists. A failed read is ignored and the stored flag is left
     * as it was.
     */
    private void onTwsStatusResult(@NonNull LorvevelStatusCode code, @Nullable LorvevelBaseMsg msg)
    {
        if (code == LorvevelStatusCode.STATUS_SUCCESS)
        {
            this.session.sdkManager.setPartnerExisting((Boolean) msg.getMsgContent());
        }
    }

    /**
     * Settles deviceType, then either finishes initialization or queues the role read. It reads
     * sdkManager.chipName, so the chip-name step must have succeeded first.
     */
    private void onDeviceTypeResult(@NonNull LorvevelStatusCode code, @Nullable LorvevelBaseMsg msg)
    {
        final LorvevelConnector connector = this.session;
        final SdkManager sdkManager = connector.sdkManager;

        if (code == LorvevelStatusCode.STATUS_SUCCESS)
        {
            // A chip name containing "SPEAKER" or "DONGLE" overrides the type the device reports.
            // This relies on chipName having been set by the chip-name step.
            if (sdkManager.chipName.toUpperCase().contains("SPEAKER"))
            {
                sdkManager.deviceType = DeviceType.SPEAKER;
            }
            else if (sdkManager.chipName.toUpperCase().contains("DONGLE"))
            {
                sdkManager.deviceType = DeviceType.DONGLE;
            }
            else
            {
                // Only in this branch is the device's own reply used. Its content is cast to
                // DeviceType.
                sdkManager.deviceType = (DeviceType) msg.getMsgContent();
            }

            connector.logger.d("LorvevelConnector",
                    "variable = ChipType = " + sdkManager.chipType.getName() + "; DeviceType = " + sdkManager.deviceType.getName());

            // The role read is queued only for earbuds whose preferred protocol is LE Audio or
            // BLE. For example, earbuds over another protocol, or a speaker over BLE, are
            // initialized at once.
            if ((connector.device.getPreferredProtocol() != ConnectionProtocol.PROTOCOL_LEA
                    && connector.device.getPreferredProtocol() != ConnectionProtocol.PROTOCOL_BLE)
                    || sdkManager.deviceType != DeviceType.EARBUDS)
            {
                sdkManager.chipInitialized = true;
                connector.notifyConnectionStatus(1012);

                // chipInitialized is set and 1012 sent even when device control is missing; only the
                // follow-up queries are skipped.
                if (sdkManager.getDeviceControl() != null)
                {
                    // Audio feature capability is asked for with a null listener, and only for the
                    // listed chip types. AB1562, AB155x and the non-V3 AB1568 family skip it.
                    switch (sdkManager.chipType)
                    {
                        case AB1568_V3:
                        case AB1565_DUAL_V3:
                        case AB1568_DUAL_V3:
                        case AB158x:
                        case AB158x_DUAL:
                        case AB157x:
                        case AB157x_DUAL:
                        case AB159x:
                            sdkManager.getDeviceControl().getAudioFeatureCapability(null);
                            break;
                        default:
                            break;
                    }

                    // The TWS reply is handled by the connector's twsStatusListener, which feeds
                    // setPartnerExisting.
                    sdkManager.getDeviceControl().getTwsConnectStatus(connector.twsStatusListener);
                }
            }
            else
            {
                // Earbuds over BLE or LE Audio report their role before the connection is ready
                Objects.requireNonNull(sdkManager.getCommonControl());
                FlowRequest request = new FlowRequest(FlowType.GET_DEVICE_ROLE, LorvevelMessageID.DEVICE_ROLE, connector.deviceRoleListener);
                SdkManager.instance.addFlow(request);
            }
        }
        else
        {
            connector.notifyConnectionStatus(1032);
            connector.disconnect2();
        }
    }

    /**
     * Checks the role of earbuds connected over BLE or LE Audio. Only role 0x40 completes
     * initialization, with the same steps as the non-earbuds branch of the device type step.
     */
    private void onDeviceRoleResult(@NonNull LorvevelStatusCode code, @Nullable LorvevelBaseMsg msg)
    {
        final LorvevelConnector connector = this.session;
        final SdkManager sdkManager = connector.sdkManager;

        if (code == LorvevelStatusCode.STATUS_SUCCESS)
        {
            // The content is unboxed from a Byte, so the reply must carry a Byte for this cast to
            // succeed.
            Byte roleValue = (Byte) msg.getMsgContent();
            byte role = roleValue;
            connector.logger.d("LorvevelConnector", String.format("variable = Role (%d)", roleValue));
            // The role is stored before it is checked, so it is kept even when it leads to a
            // disconnect.
            sdkManager.setDeviceRoleIndex(role);

            // Any role other than 0x40 ends the connection
            if (role == 64)
            {
                sdkManager.chipInitialized = true;
                connector.notifyConnectionStatus(1012);

                if (sdkManager.getDeviceControl() != null)
                {
                    switch (sdkManager.chipType)
                    {
                        case AB1568_V3:
                        case AB1565_DUAL_V3:
                        case AB1568_DUAL_V3:
                        case AB158x:
                        case AB158x_DUAL:
                        case AB157x:
                        case AB157x_DUAL:
                        case AB159x:
                            sdkManager.getDeviceControl().getAudioFeatureCapability(null);
                            break;
                        default:
                            break;
                    }

                    sdkManager.getDeviceControl().getTwsConnectStatus(connector.twsStatusListener);
                }
            }
            else
            {
                connector.notifyConnectionStatus(1033);
                connector.disconnect2();
            }
        }
        else
        {
            // Here a failed read reports 1033, the same code as a wrong role, not the 1032 used by
            // the chip and device type steps.
            connector.notifyConnectionStatus(1033);
            connector.disconnect2();
        }
    }

    /**
     * Checks the role again without starting anything. A role of 0x40 only logs and stores it,
     * with no chipInitialized change and no status sent. Any other role, or a failed read, reports
     * 1033 and disconnects.
     */
    private void onRoleCheckResult(@NonNull LorvevelStatusCode code, @Nullable LorvevelBaseMsg msg)
    {
        final LorvevelConnector connector = this.session;

        if (code == LorvevelStatusCode.STATUS_SUCCESS)
        {
            Byte roleValue = (Byte) msg.getMsgContent();
            byte role = roleValue;
            connector.logger.d("LorvevelConnector", String.format("variable = Role (%d)", roleValue));
            connector.sdkManager.setDeviceRoleIndex(role);

            if (role != 64)
            {
                connector.notifyConnectionStatus(1033);
                connector.disconnect2();
            }
        }
        else
        {
            connector.notifyConnectionStatus(1033);
            connector.disconnect2();
        }
    }

    /**
     * Reads the NVDM version for the AB1565/AB1568 group, adjusts chipType, and queues the device
     * type read.
     */
    private void onNvdmVersionResult(@NonNull LorvevelStatusCode code, @Nullable LorvevelBaseMsg msg)
    {
        final LorvevelConnector connector = this.session;
        final SdkManager sdkManager = connector.sdkManager;

        if (code == LorvevelStatusCode.STATUS_SUCCESS)
        {
            byte nvdmVersion = (Byte) msg.getMsgContent();
            LogUtil.debugValue("variable = NvdmVersion: ", nvdmVersion, connector.logger, "LorvevelConnector");

            // NVDM versions above 1 mark the V3 variants of these chips
            if (nvdmVersion > 1)
            {
                ChipType chipType = sdkManager.chipType;

                if (chipType == ChipType.AB1568)
                {
                    sdkManager.chipType = ChipType.AB1568_V3;
                }
                else if (chipType == ChipType.AB1565_DUAL)
                {
                    sdkManager.chipType = ChipType.AB1565_DUAL_V3;
                }
                else if (chipType == ChipType.AB1568_DUAL)
                {
                    sdkManager.chipType = ChipType.AB1568_DUAL_V3;
                }
            }

            Objects.requireNonNull(sdkManager.getCommonControl());
            // This request is the same as the one queued after the chip-name step, so both paths
            // meet at step 2.
            FlowRequest request = new FlowRequest(FlowType.GET_DEVICE_TYPE, LorvevelMessageID.DEVICE_TYPE, connector.deviceTypeListener);
            SdkManager.instance.addFlow(request);
        }
        else
        {
            connector.notifyConnectionStatus(1032);
            connector.disconnect2();
        }
    }
}
