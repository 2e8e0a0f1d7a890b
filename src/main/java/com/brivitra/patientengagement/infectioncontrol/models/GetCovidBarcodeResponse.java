// The answer to the health card request: the QR codes (PNG images, base64) of the vaccinations and test results, and the wallet link.
package com.brivitra.patientengagement.infectioncontrol.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.infectioncontrol.webservice.CovidWebServiceFactory;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the health card answer. The barcode getters turn the base64 strings into raw bytes, and
 * decodeBarcode turns those bytes into a Bitmap.
 */
public class GetCovidBarcodeResponse {
    @SerializedName("VaccinationBarcodes")
    private List<String> vaccinationBarcodes;
    @SerializedName("TestResultBarcodes")
    private List<String> testResultBarcodes;
    @SerializedName("ResourceLink")
    private CovidResourceLink resourceLink;

    /** The health card request for the vaccinations and test results of the given organizations. */
    public static WebService<GetCovidBarcodeResponse> createRequest(@Nullable PatientContext pc, boolean isVaccineExternal, @Nullable String vaccineOrgId,
                                                                    boolean isTestExternal, @Nullable String testResultOrgId) {
        // The endpoint name and response type go to the shared COVID request factory, and the four
        // parameters below pick the organizations.
        WebService<GetCovidBarcodeResponse> service = CovidWebServiceFactory.create(pc, "GetCovidBarcodes", GetCovidBarcodeResponse.class);
        service.addParameter("IsVaccineExternal", isVaccineExternal);
        // A null organization id is passed to addParameter as it is; this method does not replace
        // or drop it.
        service.addParameter("VaccineOrganizationID", vaccineOrgId);
        service.addParameter("IsTestResultExternal", isTestExternal);
        service.addParameter("TestResultOrganizationID", testResultOrgId);
        return service;
    }

    @Nullable
    public static Bitmap decodeBarcode(byte[] barcodeBytes) {
        // BitmapFactory returns null when the bytes are not a decodable image. A null array
        // throws, because its length is read.
        return BitmapFactory.decodeByteArray(barcodeBytes, 0, barcodeBytes.length);
    }

    public List<byte[]> getVaccinationBarcodes() {
        // Decodes again on every call and returns a new list each time, so keep the result rather
        // than calling in a loop.
        return decodeAll(vaccinationBarcodes);
    }

    public List<byte[]> getTestResultBarcodes() {
        return decodeAll(testResultBarcodes);
    }

    @Nullable
    public CovidResourceLink getResourceLink() {
        return resourceLink;
    }

    /**
     * Decodes one byte array per string and keeps the order. A null list gives an empty list, and
     * a string that is not valid base64 makes Base64.decode throw IllegalArgumentException.
     */
    private static List<byte[]> decodeAll(@Nullable List<String> encoded) {
        List<byte[]> list = new ArrayList<>();
        if (encoded != null) {
            for (String barcode : encoded) {
                list.add(Base64.decode(barcode, Base64.DEFAULT));
            }
        }
        return list;
    }
}
