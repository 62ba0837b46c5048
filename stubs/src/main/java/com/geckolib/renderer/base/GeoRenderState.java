package com.geckolib.renderer.base;

import com.geckolib.constant.DataTickets;
import com.geckolib.constant.dataticket.DataTicket;

import java.util.Map;

/** Stand-in for GeckoLib's GeoRenderState: a render state that carries GeckoLib's data by ticket. */
public interface GeoRenderState {
    <D> void addGeckolibData(DataTicket<D> ticket, D data);

    boolean hasGeckolibData(DataTicket<?> ticket);

    Map<DataTicket<?>, Object> getDataMap();

    @SuppressWarnings("unchecked")
    default <D> D getGeckolibData(DataTicket<D> ticket) {
        return (D) getDataMap().get(ticket);
    }

    default <D> D getOrDefaultGeckolibData(DataTicket<D> ticket, D fallback) {
        D data = getGeckolibData(ticket);
        return data == null ? fallback : data;
    }

    /** The animatable's age in ticks, partial tick included, when this state was filled. */
    default double getAnimatableAge() {
        return getOrDefaultGeckolibData(DataTickets.TICK, 0.0D);
    }
}
