package com.valneza.dudegenie.discovery.suggestion;

import com.valneza.dudegenie.discovery.DataTypes;

/**
 * Base of the suggestion items. Gson fills name, id and type from the suggestion JSON; dataType
 * and isDefault are set by the subclass constructors and are left out of the JSON (transient).
 * type 0 marks a default tag (tap searches by name); entities from the server keep a non-zero
 * type unless the JSON sets one.
 */
public class Item {

    public transient DataTypes dataType;
    public transient boolean isDefault;

    private String name;
    private String id;
    private int type = 1;

    public Item(DataTypes dataType) {
        this.dataType = dataType;
    }

    public Item(DataTypes dataType, boolean isDefault) {
        this.dataType = dataType;
        this.isDefault = isDefault;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Item{name=" + name + ", id=" + id + ", type=" + type + ", dataType=" + dataType + "}";
    }
}
