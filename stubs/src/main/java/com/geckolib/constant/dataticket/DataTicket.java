package com.geckolib.constant.dataticket;

/** Stand-in for GeckoLib's DataTicket: a typed key for data kept on a render state. */
public record DataTicket<D>(String id, Class<? super D> objectType) {
}
