package upload

import zone.FixedZone

/** Where and how files are uploaded to the cloud storage: its zone and whether HTTPS is used. */
class QiniuUploadConfig private constructor(val zone: FixedZone?, val useHttps: Boolean) {

    class Builder {
        private var zone: FixedZone? = null
        /**
         * HTTPS is on unless turned off. Without a zone, every upload fails with "no upload host".
         */
        private var useHttps = true

        fun zone(zone: FixedZone): Builder {
            this.zone = zone
            return this
        }

        fun useHttps(useHttps: Boolean): Builder {
            this.useHttps = useHttps
            return this
        }

        fun build(): QiniuUploadConfig = QiniuUploadConfig(zone, useHttps)
    }
}
