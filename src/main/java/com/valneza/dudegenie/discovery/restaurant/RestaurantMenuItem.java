/*
 * A menu entry with name, price, category and a veg flag stored as type. It is Parcelable so that
 * lists of entries can travel as Intent extras. MenuComparator orders entries by category.
 */
package com.valneza.dudegenie.discovery.restaurant;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Comparator;

public class RestaurantMenuItem implements Parcelable {
    private static final String TAG = RestaurantMenuItem.class.getSimpleName();

    public static Comparator<RestaurantMenuItem> MenuComparator = new Comparator<RestaurantMenuItem>() {
        @Override
        public int compare(RestaurantMenuItem restaurantMenuItem, RestaurantMenuItem t1) {
            String left = restaurantMenuItem.category;
            String right = t1.category;
            return left.compareTo(right);
        }
    };

    public String name;
    public String price;
    public int type; // 1 : non-veg, 0 : veg
    public String category;

    public RestaurantMenuItem(String name, String price, String category, boolean isVeg) {
        this.name = name;
        this.price = price;
        this.category = category;
        // isVeg true stores 0 and false stores 1, the two values the adapter maps to the veg and
        // non-veg icons.
        if (isVeg)
            this.type = 0;
        else
            this.type = 1;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: name, price, category, type.
     * Changing one order without the other mixes up the fields.
     */
    public RestaurantMenuItem(Parcel in) {
        Log.d(TAG, "parcel data : ");
        name = in.readString();
        price = in.readString();
        category = in.readString();
        type = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Log.d(TAG, "Writing to parcel; name : " + name + ", price : " + price);
        parcel.writeString(name);
        parcel.writeString(price);
        parcel.writeString(category);
        parcel.writeInt(type);
    }

    public static final Creator<RestaurantMenuItem> CREATOR = new Creator<RestaurantMenuItem>() {
        @Override
        public RestaurantMenuItem createFromParcel(Parcel in) {
            Log.d(TAG, "createFromParcel()");
            return new RestaurantMenuItem(in);
        }

        @Override
        public RestaurantMenuItem[] newArray(int size) {
            Log.d(TAG, "createFromParcel() newArray ");
            return new RestaurantMenuItem[size];
        }
    };
}
