/*
 * Holds a device report. The setters fill the fields one by one, getReport hands back the same
 * object, and toJson flattens everything into one JSON object with the IP list as an array.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** What the real-IP report says about the device: model, addresses and position. */
public class ClientInfo {
    public String selfIp;
    public String realIp;
    public List<String> ipList = new ArrayList<>();
    public String model;
    public String osVersion;
    public String manufacturer;
    public String localIp;
    public String networkIp;
    public double latitude;
    public double longitude;

    public void setSelfIp(String selfIp) { this.selfIp = selfIp; }
    public void setRealIp(String realIp) { this.realIp = realIp; }
    /**
     * Keeps the caller's list itself, so later changes to that list show in the report.
     */
    public void setIpList(List<String> ipList) { this.ipList = ipList; }
    public void setModel(String model) { this.model = model; }
    public void setOsVersion(String osVersion) { this.osVersion = osVersion; }
    public void setManufacturer(String manufacturer) { this.manufacturer = manufacturer; }
    public void setLocalIp(String localIp) { this.localIp = localIp; }
    public void setNetworkIp(String networkIp) { this.networkIp = networkIp; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }

    public ClientInfo getReport() {
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Android's JSONObject drops a key whose value is null, and put throws for a NaN or
            // infinite coordinate. That exception is swallowed, so any keys after the failing one
            // are missing from the returned object.
            json.put("selfIp", selfIp).put("realIp", realIp).put("ipList", new JSONArray(ipList))
                    .put("model", model).put("osVersion", osVersion).put("manufacturer", manufacturer)
                    .put("localIp", localIp).put("networkIp", networkIp)
                    .put("latitude", latitude).put("longitude", longitude);
        } catch (Exception ignored) {
        }
        return json;
    }
}
