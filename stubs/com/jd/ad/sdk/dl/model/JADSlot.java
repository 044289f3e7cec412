// Stand-in for the JD ad SDK (com.jd.ad.sdk.dl.model.JADSlot): the vendor's SDK is not to be had; only the members this app calls.
package com.jd.ad.sdk.dl.model;

public class JADSlot {
    String slotId;
    float width;
    float height;
    int adType;

    private JADSlot() {
    }

    public String getSlotID() {
        return slotId;
    }

    public static class Builder {
        private final JADSlot slot = new JADSlot();

        public Builder setSlotID(String slotId) {
            slot.slotId = slotId;
            return this;
        }

        public Builder setSize(float width, float height) {
            slot.width = width;
            slot.height = height;
            return this;
        }

        public Builder setImageSize(float width, float height) {
            return setSize(width, height);
        }

        public Builder setAdType(int adType) {
            slot.adType = adType;
            return this;
        }

        public Builder setSkipTime(int seconds) {
            return this;
        }

        public Builder setTolerateTime(float seconds) {
            return this;
        }

        public Builder setSkipButtonHidden(boolean hidden) {
            return this;
        }

        public Builder setCloseButtonHidden(boolean hidden) {
            return this;
        }

        public Builder setEventInteractionType(int type) {
            return this;
        }

        public JADSlot build() {
            return slot;
        }
    }
}
