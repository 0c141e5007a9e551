package com.renvivex.zly.NativeModule.BlueToothPrint;

// Written by Gson; equal by identifier, so a device found twice is listed once.
class BtDevice {
    private String identifier;
    private String name;
    private int status;

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BtDevice && identifier.equals(((BtDevice) o).identifier);
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }
}
