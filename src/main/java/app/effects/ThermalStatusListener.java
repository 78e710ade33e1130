package app.effects;

import android.os.PowerManager;

/**
 * Forwards PowerManager thermal status changes to the pipeline's processor as a level from 0 to 3.
 */
public final class ThermalStatusListener implements PowerManager.OnThermalStatusChangedListener {

    public final EffectsPlugin controller;

    public ThermalStatusListener(EffectsPlugin controller) {
        this.controller = controller;
    }

    /**
     * Light (1) gives 0, like none. Emergency (5) and shutdown (6) give 3, as critical (4) does.
     */
    @Override
    public final void onThermalStatusChanged(int status) {
        // Moderate maps to 1, severe to 2, critical and above to 3, anything lower to 0.
        controller.processor.thermalState =
                status < PowerManager.THERMAL_STATUS_CRITICAL ? status == PowerManager.THERMAL_STATUS_SEVERE ? 2
                        : status == PowerManager.THERMAL_STATUS_MODERATE ? 1 : 0 : 3;
    }
}
