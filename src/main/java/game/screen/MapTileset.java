/*
 * Loads every map sprite once in the constructor and exposes them as public fields, so code
 * holding an instance reads the images directly. The array sizes fix each group's count: 3 tiles,
 * 8 buildings, 1 tree, 4 houses, 4 corner buildings plus 4 variants, and 7 public-building images.
 */
package game.screen;

import app.ui.Page;

// 地图瓦片资源管理
public class MapTileset extends Page {
    public Sprite[] tileImages;            // 瓦片图片
    public Sprite[] buildingImages;        // 建筑图片
    public Sprite[] cornerBuildingImages;  // 角落建筑
    public Sprite[] cornerBuildingVariants; // 角落建筑变体
    public Sprite[] houseImages;           // 房屋图片
    public Sprite numberImage;             // 数字图片
    /**
     * Field initializers such as this one and startImage run before the constructor body, so both
     * load ahead of the player marker.
     */
    public Sprite passImage = new Sprite("/img/maptile/cornerBuilding/pass.png"); // 角落建筑 pass 图片
    public Sprite payImage;                // 支付图片
    public Sprite playerMarker;            // 玩家标记棋子
    public Sprite[] publicImages;          // 公共建筑图片
    public Sprite rentImage;               // 租金标记
    public Sprite roadImage;               // 道路图片
    public Sprite roadRoundImage;          // 转角道路
    public Sprite saleImage;               // 出售标记
    public Sprite startImage = new Sprite("/img/maptile/cornerBuilding/start.png"); // 起点图片
    public Sprite[] treeImages;            // 树木装饰

    public MapTileset() {
        playerMarker = new Sprite("/img/maptile/p.png");

        // 加载瓦片
        tileImages = new Sprite[3];
        // Slot 2 holds the background image rather than a third tile.
        tileImages[0] = new Sprite("/img/maptile/tile0.png");
        tileImages[1] = new Sprite("/img/maptile/tile1.png");
        tileImages[2] = new Sprite("/img/maptile/bg.png");

        // 加载普通建筑（8张）
        buildingImages = new Sprite[8];
        for (int i = 0; i < buildingImages.length; i++) {
            // File names run from 1 to 8 while slots run from 0 to 7, so buildingImages[i] holds
            // image i + 1.
            buildingImages[i] = new Sprite("/img/maptile/" + (i + 1) + ".png");
        }

        saleImage = new Sprite("/img/maptile/sale.png");
        rentImage = new Sprite("/img/maptile/rent.png");
        payImage = new Sprite("/img/maptile/pay.png");
        numberImage = new Sprite("/img/maptile/num.png");
        roadImage = new Sprite("/img/maptile/road.png");
        roadRoundImage = new Sprite("/img/maptile/roadround.png");

        // 加载装饰树木
        treeImages = new Sprite[1];
        treeImages[0] = new Sprite("/img/maptile/tree0.png");

        // 加载房屋
        houseImages = new Sprite[4];
        for (int i = 0; i < houseImages.length; i++) {
            houseImages[i] = new Sprite("/img/maptile/house/" + i + ".png");
        }

        // 加载角落建筑
        cornerBuildingImages = new Sprite[4];
        for (int i = 0; i < cornerBuildingImages.length; i++) {
            cornerBuildingImages[i] = new Sprite("/img/maptile/cornerBuilding/" + i + ".png");
        }
        cornerBuildingVariants = new Sprite[4];
        for (int i = 0; i < cornerBuildingVariants.length; i++) {
            // The literal "0" prefix yields names 00 to 03, which are distinct from the 0 to 3
            // loaded just above.
            cornerBuildingVariants[i] = new Sprite("/img/maptile/cornerBuilding/0" + i + ".png");
        }

        // 加载公共建筑资源
        publicImages = new Sprite[7];
        for (int i = 0; i < publicImages.length; i++) {
            publicImages[i] = new Sprite("/img/maptile/publicimg/" + i + ".png");
        }
    }
}
