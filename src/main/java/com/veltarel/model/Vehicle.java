/*
 * Holds the state of one tracked vehicle as plain mutable fields and lets Android pass it between
 * components as a Parcelable. The Parcel constructor reads values back in exactly the order
 * writeToParcel writes them, and the nested Properties and Sensors objects are written inline as
 * nested parcelables using the same scheme. recharge_amount is the only field that never goes into
 * the parcel, so it comes back as 0.0 after a round trip. The only constructor declared here reads
 * from a Parcel, and the getters and setters touch one field each with no checks.
 */
package com.veltarel.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Vehicle implements Parcelable {

    /**
     * Android finds this field by reflection under the exact name CREATOR when it unmarshals a
     * Vehicle, so it must stay public, static and named CREATOR.
     */
    public static final Creator<Vehicle> CREATOR = new Creator<Vehicle>() {
        @Override
        public Vehicle createFromParcel(Parcel in) {
            return new Vehicle(in);
        }

        @Override
        public Vehicle[] newArray(int size) {
            // Returns an array of the given size with every slot null, as the framework expects
            // before filling it.
            return new Vehicle[size];
        }
    };
    private String address;
    private String alerts;
    private float angle;
    private String icon;
    /**
     * These ints are parceled one by one with writeInt, but in the order of writeToParcel rather
     * than the order declared here, so grouping them on one line says nothing about their position
     * in the parcel.
     */
    private int id, blocked, connection, fine_address, fuel_cut, ignition_status, rotate, defence, device_icon_id, app_renewal_enabled;
    private String sim_number;
    private String name;
    private String speed;
    private String state;
    /**
     * Parcel has no boolean write in the methods used here, so this travels as a single byte of 1
     * or 0.
     */
    private boolean in_yard;
    private String status;
    private String latitude;
    private String longitude;
    private String last_latitude;
    private String last_longitude;
    private String destination_name;
    private String odometer;
    private String overspeed_at;
    private String body;
    private String title;
    private String unit_of_speed;
    private String unit_of_distance;
    private String dt_tracker;
    private String icon_file;
    /**
     * May be null, because writeParcelable records a null marker and readParcelable returns null
     * for it.
     */
    private Properties properties;
    /**
     * Nullable for the same reason as properties, and written right after it in the parcel.
     */
    private Sensors sensors;
    private String info;
    private String expiration_date;
    private String expiry_status;

    private boolean is_add_to_cart;
    // Not written to the parcel
    private double recharge_amount;

    /**
     * Each read must line up with the write at the same position in writeToParcel, because a
     * Parcel stores values only by position. If one read is dropped or moved, for example the
     * string read for icon, every later read picks up the wrong value or type. A new field
     * therefore has to be added at the same place in both methods.
     */
    protected Vehicle(Parcel in) {
        id = in.readInt();
        icon = in.readString();
        sim_number = in.readString();
        name = in.readString();
        speed = in.readString();
        state = in.readString();
        // Any nonzero byte counts as true, so the 1 or 0 written by writeToParcel maps back
        // exactly.
        in_yard = in.readByte() != 0;
        status = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        last_latitude = in.readString();
        last_longitude = in.readString();
        destination_name = in.readString();
        angle = in.readFloat();
        address = in.readString();
        odometer = in.readString();
        connection = in.readInt();
        overspeed_at = in.readString();
        alerts = in.readString();
        body = in.readString();
        title = in.readString();
        fine_address = in.readInt();
        fuel_cut = in.readInt();
        unit_of_speed = in.readString();
        unit_of_distance = in.readString();
        dt_tracker = in.readString();
        ignition_status = in.readInt();
        rotate = in.readInt();
        defence = in.readInt();
        device_icon_id = in.readInt();
        icon_file = in.readString();
        // The nested class's loader is passed so readParcelable can load Properties and find its
        // CREATOR. Without a loader that knows the class, unmarshalling can fail.
        properties = in.readParcelable(Properties.class.getClassLoader());
        sensors = in.readParcelable(Sensors.class.getClassLoader());
        info = in.readString();
        expiration_date = in.readString();
        is_add_to_cart = in.readByte() != 0;
        expiry_status = in.readString();
        blocked = in.readInt();
        app_renewal_enabled = in.readInt();
    }

    /**
     * Turns the Parcelable[] returned by Parcel or Bundle array getters into a Vehicle[], which a
     * plain cast cannot do because the array's runtime type is Parcelable[]. System.arraycopy
     * checks each element and throws ArrayStoreException on the first one that is not a Vehicle.
     * Null elements are copied as null, and the element references are shared rather than cloned.
     * For example, three parceled vehicles give a Vehicle[3] holding the same three objects, while
     * a null data array throws NullPointerException at data.length.
     */
    public static Vehicle[] toObjects(Parcelable[] data) {
        Vehicle[] args = new Vehicle[data.length];
        System.arraycopy(data, 0, args, 0, data.length);
        return args;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back the same way.
     * Flags are passed on to both nested parcelables.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(icon);
        dest.writeString(sim_number);
        dest.writeString(name);
        dest.writeString(speed);
        dest.writeString(state);
        dest.writeByte((byte) (in_yard ? 1 : 0));
        dest.writeString(status);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(last_latitude);
        dest.writeString(last_longitude);
        dest.writeString(destination_name);
        dest.writeFloat(angle);
        dest.writeString(address);
        dest.writeString(odometer);
        dest.writeInt(connection);
        dest.writeString(overspeed_at);
        dest.writeString(alerts);
        dest.writeString(body);
        dest.writeString(title);
        dest.writeInt(fine_address);
        dest.writeInt(fuel_cut);
        dest.writeString(unit_of_speed);
        dest.writeString(unit_of_distance);
        dest.writeString(dt_tracker);
        dest.writeInt(ignition_status);
        dest.writeInt(rotate);
        dest.writeInt(defence);
        dest.writeInt(device_icon_id);
        dest.writeString(icon_file);
        dest.writeParcelable(properties, flags);
        dest.writeParcelable(sensors, flags);
        dest.writeString(info);
        dest.writeString(expiration_date);
        dest.writeByte((byte) (is_add_to_cart ? 1 : 0));
        dest.writeString(expiry_status);
        dest.writeInt(blocked);
        dest.writeInt(app_renewal_enabled);
    }

    /**
     * Zero means the parcel carries no file descriptors; the nested classes return zero too.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    public String getAddress() {
        return address;
    }

    public String getAlerts() {
        return alerts;
    }

    public float getAngle() {
        return angle;
    }

    public int getApp_renewal_enabled() {
        return app_renewal_enabled;
    }

    public int getBlocked() {
        return blocked;
    }

    public String getBody() {
        return body;
    }

    public int getConnection() {
        return connection;
    }

    public int getDefence() {
        return defence;
    }

    public String getDestination_name() {
        return destination_name;
    }

    public int getDevice_icon_id() {
        return device_icon_id;
    }

    public String getDt_tracker() {
        return dt_tracker;
    }

    public String getExpiration_date() {
        return expiration_date;
    }

    public String getExpiry_status() {
        return expiry_status;
    }

    public int getFine_address() {
        return fine_address;
    }

    public int getFuel_cut() {
        return fuel_cut;
    }

    public String getIcon() {
        return icon;
    }

    public String getIcon_file() {
        return icon_file;
    }

    public int getId() {
        return id;
    }

    public int getIgnition_status() {
        return ignition_status;
    }

    public String getInfo() {
        return info;
    }

    public String getLast_latitude() {
        return last_latitude;
    }

    public String getLast_longitude() {
        return last_longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getOdometer() {
        return odometer;
    }

    public String getOverspeed_at() {
        return overspeed_at;
    }

    public Properties getProperties() {
        return properties;
    }

    /**
     * Returns whatever was last set in this process, and 0.0 on any instance rebuilt from a
     * Parcel.
     */
    public double getRecharge_amount() {
        return recharge_amount;
    }

    public int getRotate() {
        return rotate;
    }

    public Sensors getSensors() {
        return sensors;
    }

    public String getSim_number() {
        return sim_number;
    }

    public String getSpeed() {
        return speed;
    }

    public String getState() {
        return state;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getUnit_of_distance() {
        return unit_of_distance;
    }

    public String getUnit_of_speed() {
        return unit_of_speed;
    }

    public boolean isIn_yard() {
        return in_yard;
    }

    public boolean isIs_add_to_cart() {
        return is_add_to_cart;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAlerts(String alerts) {
        this.alerts = alerts;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setApp_renewal_enabled(int app_renewal_enabled) {
        this.app_renewal_enabled = app_renewal_enabled;
    }

    public void setBlocked(int blocked) {
        this.blocked = blocked;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setConnection(int connection) {
        this.connection = connection;
    }

    public void setDefence(int defence) {
        this.defence = defence;
    }

    public void setDestination_name(String destination_name) {
        this.destination_name = destination_name;
    }

    public void setDevice_icon_id(int device_icon_id) {
        this.device_icon_id = device_icon_id;
    }

    public void setDt_tracker(String dt_tracker) {
        this.dt_tracker = dt_tracker;
    }

    public void setExpiration_date(String expiration_date) {
        this.expiration_date = expiration_date;
    }

    public void setExpiry_status(String expiry_status) {
        this.expiry_status = expiry_status;
    }

    public void setFine_address(int fine_address) {
        this.fine_address = fine_address;
    }

    public void setFuel_cut(int fuel_cut) {
        this.fuel_cut = fuel_cut;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIcon_file(String icon_file) {
        this.icon_file = icon_file;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIgnition_status(int ignition_status) {
        this.ignition_status = ignition_status;
    }

    public void setIn_yard(boolean in_yard) {
        this.in_yard = in_yard;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setIs_add_to_cart(boolean is_add_to_cart) {
        this.is_add_to_cart = is_add_to_cart;
    }

    public void setLast_latitude(String last_latitude) {
        this.last_latitude = last_latitude;
    }

    public void setLast_longitude(String last_longitude) {
        this.last_longitude = last_longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    public void setOverspeed_at(String overspeed_at) {
        this.overspeed_at = overspeed_at;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public void setRecharge_amount(double recharge_amount) {
        this.recharge_amount = recharge_amount;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public void setSensors(Sensors sensors) {
        this.sensors = sensors;
    }

    public void setSim_number(String sim_number) {
        this.sim_number = sim_number;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnit_of_distance(String unit_of_distance) {
        this.unit_of_distance = unit_of_distance;
    }

    public void setUnit_of_speed(String unit_of_speed) {
        this.unit_of_speed = unit_of_speed;
    }

    /**
     * Carries one int and parcels it with a single writeInt and readInt pair, so adding a field
     * here also means adding it to both parcel methods in the same position.
     */
    public static class Properties implements Parcelable {
        public static final Creator<Properties> CREATOR = new Creator<Properties>() {
            @Override
            public Properties createFromParcel(Parcel in) {
                return new Properties(in);
            }

            @Override
            public Properties[] newArray(int size) {
                return new Properties[size];
            }
        };
        /**
         * Package-private, so other classes in com.veltarel.model can read and write it without
         * the accessors.
         */
        int locateable;

        /**
         * Reads the single int that writeToParcel wrote.
         */
        protected Properties(Parcel in) {
            locateable = in.readInt();
        }

        /**
         * Leaves locateable at 0 until setLocateable is called.
         */
        public Properties() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public int getLocateable() {
            return locateable;
        }

        public void setLocateable(int locateable) {
            this.locateable = locateable;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(locateable);
        }

    }


    /**
     * Groups nine sensor readings kept as strings, so a missing reading is null rather than a
     * number. Unlike Properties, it declares no public no-argument constructor, so the shown code
     * builds it only from a Parcel.
     */
    public static class Sensors implements Parcelable {
        public static final Creator<Sensors> CREATOR = new Creator<Sensors>() {
            @Override
            public Sensors createFromParcel(Parcel in) {
                return new Sensors(in);
            }

            @Override
            public Sensors[] newArray(int size) {
                return new Sensors[size];
            }
        };
        /**
         * Package-private like Properties.locateable. The order declared here differs from the
         * parcel order, which is ac, fuel, temperature, ignition, network, parking, door, charging
         * and then battery.
         */
        String battery;
        String ignition;
        String fuel;
        String temperature;
        String ac;
        String charging;
        String parking;
        String door;
        String network;


        /**
         * Reads the nine strings in the same order writeToParcel writes them. Moving any one read,
         * for example swapping fuel and ac, would quietly put each value into the other field,
         * because both are strings and nothing fails.
         */
        protected Sensors(Parcel in) {
            ac = in.readString();
            fuel = in.readString();
            temperature = in.readString();
            ignition = in.readString();
            network = in.readString();
            parking = in.readString();
            door = in.readString();
            charging = in.readString();
            battery = in.readString();
        }



        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order of these writes must stay in step with the Parcel constructor of Sensors.
            dest.writeString(ac);
            dest.writeString(fuel);
            dest.writeString(temperature);
            dest.writeString(ignition);
            dest.writeString(network);
            dest.writeString(parking);
            dest.writeString(door);
            dest.writeString(charging);
            dest.writeString(battery);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Returns null if the Sensors that was parceled held no value for ac, since writeString
         * and readString carry null through.
         */
        public String getAc() {
            return ac;
        }

        public String getBattery() {
            return battery;
        }

        public String getCharging() {
            return charging;
        }

        public String getDoor() {
            return door;
        }

        public String getFuel() {
            return fuel;
        }

        public String getIgnition() {
            return ignition;
        }

        public String getNetwork() {
            return network;
        }

        public String getParking() {
            return parking;
        }

        public String getTemperature() {
            return temperature;
        }

        public void setAc(String ac) {
            this.ac = ac;
        }

        public void setBattery(String battery) {
            this.battery = battery;
        }

        public void setCharging(String charging) {
            this.charging = charging;
        }

        public void setDoor(String door) {
            this.door = door;
        }

        public void setFuel(String fuel) {
            this.fuel = fuel;
        }

        public void setIgnition(String ignition) {
            this.ignition = ignition;
        }

        public void setNetwork(String network) {
            this.network = network;
        }

        public void setParking(String parking) {
            this.parking = parking;
        }

        public void setTemperature(String temperature) {
            this.temperature = temperature;
        }

    }

}
