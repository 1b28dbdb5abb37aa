{"PromptEmergency": "If someone is in danger now, call 911.",
 "categories": [
  {"title": "Bullying", "categoryId": 1, "IsRequired": "false"},
  {"title": "Safety threat", "categoryId": 2, "IsRequired": "true"}]}
