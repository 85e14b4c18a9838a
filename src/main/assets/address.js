[
 {
  "areaName": "广东省",
  "children": [
   {
    "areaName": "广州市",
    "children": [
     {
      "areaName": "天河区"
     },
     {
      "areaName": "越秀区"
     },
     {
      "areaName": "海珠区"
     },
     {
      "areaName": "荔湾区"
     },
     {
      "areaName": "白云区"
     },
     {
      "areaName": "番禺区"
     }
    ]
   },
   {
    "areaName": "深圳市",
    "children": [
     {
      "areaName": "南山区"
     },
     {
      "areaName": "福田区"
     },
     {
      "areaName": "罗湖区"
     },
     {
      "areaName": "宝安区"
     }
    ]
   },
   {
    "areaName": "佛山市",
    "children": [
     {
      "areaName": "禅城区"
     },
     {
      "areaName": "南海区"
     },
     {
      "areaName": "顺德区"
     }
    ]
   }
  ]
 },
 {
  "areaName": "湖南省",
  "children": [
   {
    "areaName": "长沙市",
    "children": [
     {
      "areaName": "岳麓区"
     },
     {
      "areaName": "芙蓉区"
     },
     {
      "areaName": "天心区"
     },
     {
      "areaName": "开福区"
     }
    ]
   },
   {
    "areaName": "株洲市",
    "children": [
     {
      "areaName": "天元区"
     },
     {
      "areaName": "芦淞区"
     }
    ]
   }
  ]
 },
 {
  "areaName": "北京市",
  "children": [
   {
    "areaName": "北京市",
    "children": [
     {
      "areaName": "东城区"
     },
     {
      "areaName": "西城区"
     },
     {
      "areaName": "朝阳区"
     },
     {
      "areaName": "海淀区"
     }
    ]
   }
  ]
 }
]
