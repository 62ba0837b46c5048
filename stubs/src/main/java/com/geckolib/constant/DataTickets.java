package com.geckolib.constant;

import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.state.ControllerState;
import com.geckolib.constant.dataticket.DataTicket;

/** Stand-in for GeckoLib's DataTickets: the render-state data the renderer fills. */
public final class DataTickets {
    public static final DataTicket<Double> TICK = new DataTicket<>("tick", Double.class);
    public static final DataTicket<Long> ANIMATABLE_INSTANCE_ID = new DataTicket<>("animatable_instance_id", Long.class);
    public static final DataTicket<Boolean> IS_MOVING = new DataTicket<>("is_moving", Boolean.class);
    public static final DataTicket<AnimatableManager<?>> ANIMATABLE_MANAGER = new DataTicket<>("animatable_manager", AnimatableManager.class);
    public static final DataTicket<ControllerState[]> ANIMATION_CONTROLLER_STATES = new DataTicket<>("animation_controller_states", ControllerState[].class);

    private DataTickets() {
    }
}
