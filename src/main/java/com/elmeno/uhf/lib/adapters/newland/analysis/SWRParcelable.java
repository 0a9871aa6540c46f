/*
 * Turns a raw standing-wave measurement payload into display strings for frequency, antenna,
 * return loss and VSWR, and carries those four strings across processes as a Parcelable.
 * onCustomData fills the fields from bytes. writeToParcel and the Parcel constructor then move the
 * same strings in one fixed order.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import android.os.Parcel;
import android.os.Parcelable;

import com.elmeno.uhf.lib.PubFunc;

public class SWRParcelable implements Parcelable {

    String freq;
    String antNum;
    String rl;
    String vSwr;

    public String getFreq() {
        return freq;
    }

    public String getAntNum() {
        return antNum;
    }

    public String getRl() {
        return rl;
    }

    public String getvSwr() {
        return vSwr;
    }

    public SWRParcelable() {

    }

    //驻波系数
    static final double[] swr_fac = new double[]{
            0.00000000000604590606047625,
            -0.00000001046873136698087,
            0.000006819862723682632,
            -0.002066184626781256,
            0.3281724461271851,
            -29.86635936689919
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order freq, antNum, rl, vSwr must match the read order in the Parcel
        // constructor, or the fields come back swapped.
        dest.writeString(this.freq);
        dest.writeString(this.antNum);
        dest.writeString(this.rl);
        dest.writeString(this.vSwr);
    }

    protected SWRParcelable(Parcel in) {
        this.freq = in.readString();
        this.antNum = in.readString();
        this.rl = in.readString();
        this.vSwr = in.readString();
    }

    public static final Creator<SWRParcelable> CREATOR = new Creator<SWRParcelable>() {
        @Override
        public SWRParcelable createFromParcel(Parcel source) {
            return new SWRParcelable(source);
        }

        @Override
        public SWRParcelable[] newArray(int size) {
            return new SWRParcelable[size];
        }
    };

    /**
     * The payload is read little-endian: a 4-byte frequency, a 2-byte TX power in centi-dBm, five
     * 2-byte ADC readings, and then the antenna byte at offset 16, so at least 17 bytes are read.
     */
    public void onCustomData(byte[] payload) {
        VSWR_RESULT_T result = new VSWR_RESULT_T();

        int offset = 0;
        result.frequency_khz = PubFunc.Bytes4Int_LE(payload, offset);
        offset += 4;
        result.tx_power_cdbm = PubFunc.Bytes2Short_LE(payload, offset);
        offset += 2;

        // A zero frequency or zero power leaves every field untouched, so a fresh instance keeps
        // null strings and toString prints null for each.
        if (result.frequency_khz == 0 || result.tx_power_cdbm == 0) {
            return;
        }
        for (int i = 0; i < 5; i++) {
            result.rx_power_adc[i] = PubFunc.Bytes2Short_LE(payload, offset);
            offset += 2;
        }
        result.antenna = payload[offset];
        double ATT_attenuate_DB = 0.0;
        double tx_powerf_dbm = result.tx_power_cdbm / 100.0;
        // Only the fifth ADC reading feeds the result. It is capped at 650, and then the
        // fifth-degree polynomial in swr_fac is evaluated on it, highest power first.
        if (result.rx_power_adc[4] > 650) {
            result.rx_power_adc[4] = 650;
        }
        for (int i = 0; i < 6; i++) {
            ATT_attenuate_DB += swr_fac[i] * Math.pow(result.rx_power_adc[4], 5 - i);
        }
        double rx_refl_dbm = ATT_attenuate_DB + 11 - 30;
        // Example: tx_power_cdbm 3000 gives 30.0 dBm and tx_power_mw 1.0. rl_abs is the square
        // root of reflected over transmitted power, so an rl_abs of 0.1 gives rl "20.00" and vSwr
        // 1.1/0.9, which is "1.22".
        double tx_power_mw = Math.pow(10, (tx_powerf_dbm - 30) / 10.0);
        double rx_refl_mw = Math.pow(10, rx_refl_dbm / 10);
        double rl_abs = Math.sqrt(rx_refl_mw / tx_power_mw);
        rl = String.format("%.2f", new Object[]{-20 * Math.log10(rl_abs)});
        vSwr = String.format("%.2f", new Object[]{(1 + rl_abs) / (1 - rl_abs)});
        antNum = result.antenna + "";
        freq = result.frequency_khz + "";
    }


    @Override
    public String toString() {
        return "{" +
                "freq='" + freq + '\'' +
                ", antNum='" + antNum + '\'' +
                ", rl='" + rl + '\'' +
                ", vSwr='" + vSwr + '\'' +
                '}';
    }
}
