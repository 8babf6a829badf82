/*
 * Keeps JAAPAttribute objects in insertion order and offers lookup and removal by attribute type.
 * Several attributes of the same type are allowed: findAttribute returns the first match,
 * findAttributes returns all matches, and removeAttribute deletes every match.
 */
package org.ixvetra.aap.proto;

import java.util.ArrayList;

public class JAAPAttributeList {

    private ArrayList attributeList = new ArrayList();

    public JAAPAttributeList() {
    }

    public int getLength() {
        return attributeList.size();
    }

    public void addAttribute(JAAPAttribute attr) {
        attributeList.add(attr);
    }

    public void addAttributes(JAAPAttributeList list) {
        // Adds the same attribute objects, not copies, so both lists then refer to identical
        // instances.
        attributeList.addAll(list.getList());
    }

    public JAAPAttribute get(int i) {
        // An index out of range returns null instead of throwing.
        if (i >= attributeList.size() || i < 0) return null;
        else {
            return (JAAPAttribute) attributeList.get(i);
        }
    }

    /**
     * Returns the live internal list, so changes made through it alter this object.
     */
    public ArrayList getList() {
        return attributeList;
    }

    public void removeAttribute(byte attrType) {
        JAAPAttribute attr;
        for (int i = 0; i < attributeList.size(); i++) {
            attr = (JAAPAttribute) attributeList.get(i);
            if (attr.getAttrType() == attrType) {
                attributeList.remove(i);
                // Steps back because the next element has shifted into index i; without this, a
                // match sitting right after another would be skipped.
                i--;
            }
        }
    }

    public JAAPAttribute findAttribute(byte attrType) {
        JAAPAttribute attr;
        for (int i = 0; i < attributeList.size(); i++) {
            attr = (JAAPAttribute) attributeList.get(i);
            if (attr.getAttrType() == attrType) {
                return attr;
            }
        }
        return null;
    }

    public ArrayList findAttributes(byte attrType) {
        ArrayList list = new ArrayList();
        JAAPAttribute attr;
        for (int i = 0; i < attributeList.size(); i++) {
            attr = (JAAPAttribute) attributeList.get(i);
            if (attr.getAttrType() == attrType) {
                list.add(attr);
            }
        }
        return list;
    }

    /**
     * 显示在屏幕上的属性
     */
    public void showAll() {
        if (attributeList.size() == 0) {
            System.out.println("Attribute length is zero!");
            return;
        }
        for (int i = 0; i < attributeList.size(); i++) {
            ((JAAPAttribute) attributeList.get(i)).showAttribute();
        }
    }
}
