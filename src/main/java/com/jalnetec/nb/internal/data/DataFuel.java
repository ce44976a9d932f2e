/*
 * Converts TPS fuel elements into fuel data objects: a fuel-product element becomes a Fuel with
 * its price, optional type and average/low flags. getFuel gets the price from DataPrice and the
 * type from getFuelType. addFuelSummary runs getFuel over each product in a reply's
 * fuel-price-summary and hands the flagged ones to a fuel search result.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.Fuel;
import com.jalnetec.nb.data.FuelType;
import com.jalnetec.nb.search.fuel.internal.FuelSearchResultImpl;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;

import java.util.Enumeration;

public class DataFuel {

    public static Fuel getFuel(TPSElement fuelTPS){
        Fuel fuel = new Fuel();
        // The price child is read without an existence check, while fuel-type is optional and the
        // type stays unset when it is absent.
        fuel.setFuelPrice(DataPrice.getPrice(tpschild.getone(fuelTPS, "price")));
        if(tpschild.exists(fuelTPS, "fuel-type"))
            fuel.setFuelType(getFuelType(tpschild.getone(fuelTPS, "fuel-type")));
        // Average and low are presence flags, so an empty child element such as <low/> is enough
        // to set them true.
        fuel.setAverage(tpschild.exists(fuelTPS, "average"));
        fuel.setLow(tpschild.exists(fuelTPS, "low"));
        return fuel;
    }

    /**
     * Each of the three attributes is copied only when present, so a missing one leaves that
     * FuelType field at its default.
     */
    public static FuelType getFuelType(TPSElement fuelTypeElement) {
        FuelType fuelType = new FuelType();
        if (fuelTypeElement.hasAttr("product-name"))
            fuelType.setBrandName(tpsstr.getsafe(fuelTypeElement, "product-name"));
        if (fuelTypeElement.hasAttr("code"))
            fuelType.setTypeCode(tpsstr.getsafe(fuelTypeElement, "code"));
        if (fuelTypeElement.hasAttr("type-name"))
            fuelType.setTypeName(tpsstr.getsafe(fuelTypeElement, "type-name"));

        return fuelType;
    }

    public static void addFuelSummary(TPSElement reply, FuelSearchResultImpl fsResult) {
        if(tpschild.exists(reply, "fuel-price-summary")){
            Enumeration fuelProducts = tpschild.getone(reply, "fuel-price-summary").enumChildren("fuel-product");
            while(fuelProducts.hasMoreElements()){
                Fuel fuel = DataFuel.getFuel((TPSElement) fuelProducts.nextElement());
                // The two checks are independent, so one product can be stored as both the average
                // and the low fuel. When several products carry the same flag, each later one
                // calls the setter again.
                if(fuel.isAverage())
                    fsResult.setAverageFuel(fuel);
                if(fuel.isLow())
                    fsResult.setLow(fuel);
            }

        }

    }

}
